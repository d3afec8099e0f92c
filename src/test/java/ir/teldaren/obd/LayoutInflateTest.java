package ir.teldaren.obd;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's resources link and its layouts inflate with the views that the code looks up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflateTest {
    @Test
    public void wizardBuyInflatesWithItsButtons() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.wizard_buy, null);
        assertNotNull(v.findViewById(R.id.cmdBuy));
        assertNotNull(v.findViewById(R.id.cmdNext));
    }
}
