package ir.teldaren.obd;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for the device's DRM module (a device, which Robolectric lacks): it gives this device's unique id. */
@Implements(MediaDrm.class)
public class ShadowDeviceDrm {

    @Implementation
    protected void __constructor__(UUID scheme) {
    }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return "robolectric-device".getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected void close() {
    }
}
