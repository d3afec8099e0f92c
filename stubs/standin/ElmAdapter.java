/*
 * Stand-in for the OBD adapter (a device): an ELM327-style adapter with a simulated engine ECU
 * behind it. It serves a loopback TCP port (the Wi-Fi OBD link) or any pair of streams (the
 * Bluetooth socket's, joined by the host glue). Commands are text ending in "\r"; each reply ends
 * with ">"; echo stays off. Adapter commands are those that CipherClient's accessors give, compared
 * at run time. ECU requests are answered from the vehicle's state: engine speed, coolant, speed and
 * throttle computed from the running time, identification, stored trouble codes (read and cleared),
 * an actuator test, "NO DATA" for what it lacks and "7F sid nrc" for a refused request.
 */
package standin;

import net.idik.lib.cipher.so.CipherClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ElmAdapter {

    public static final String VIN = "DEMO1234567890123";
    private final long started = System.currentTimeMillis();
    /** Stored codes, two bytes each as hex. */
    public final List<String> storedCodes = new ArrayList<>(Arrays.asList("0133", "0300", "0420"));
    /** Every command received, in order. */
    public final List<String> received = new ArrayList<>();
    private boolean fanOn;
    /** The fan's duty in percent while it runs, and the idle speed target that configuration writes. */
    public volatile int fanDuty, idleTarget = 750;
    /** The engine ECU's calibration area (addresses 0 to FF), which memory reads (23) return. */
    public final byte[] memory = new byte[256];
    {
        for (int i = 0; i < memory.length; i++) memory[i] = (byte) (i * 5 + 1);
    }
    /** The driver's foot: an engine speed to hold, or null to let it vary with the running time. */
    public volatile Integer engineSpeed;
    private ServerSocket server;

    /** Listens on 127.0.0.1:port, serving each connection on its own thread. */
    public static ElmAdapter listen(int port) throws IOException {
        ElmAdapter a = new ElmAdapter();
        a.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!a.server.isClosed()) {
                try {
                    Socket s = a.server.accept();
                    new Thread(() -> a.serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return a;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            serve(socket.getInputStream(), socket.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** Answers commands from in on out until in ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        StringBuilder cmd = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c != '\r') {
                cmd.append((char) c);
                continue;
            }
            String reply = answer(cmd.toString());
            cmd.setLength(0);
            out.write((reply + "\r\r>").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    synchronized String answer(String command) {
        String c = command.trim();
        received.add(c);
        if (c.isEmpty()) return "";
        for (String reset : new String[]{CipherClient.ELM_RESET1(), CipherClient.ELM_RESET2(), CipherClient.ELM_RESET3()})
            if (c.equals(reset)) return "ELM327 v1.5";
        for (String at : new String[]{CipherClient.at_E(), CipherClient.at_H(), CipherClient.at_L(), CipherClient.at_sp(), CipherClient.at_sw(),
                CipherClient.at_w(), CipherClient.at_st(), CipherClient.at_CEA(), CipherClient.at_CER(), CipherClient.at_CF(), CipherClient.at_CRA(),
                CipherClient.at_FCSD(), CipherClient.at_FCSH(), CipherClient.at_FCSM(), CipherClient.at_bi(), CipherClient.at_fe(), CipherClient.at_h(),
                CipherClient.at_pc(), CipherClient.cmd_caf0_c()})
            if (c.startsWith(at)) return "OK";
        if (c.equals(CipherClient.cmd_dp_c())) return "AUTO, ISO 9141-2";
        String hex = c.replace(" ", "").toUpperCase(Locale.US);
        if (!hex.matches("([0-9A-F]{2})+")) return "?";
        return ecu(hex);
    }

    private String ecu(String req) {
        double t = (System.currentTimeMillis() - started) / 1000.0;
        int rpm = engineSpeed != null ? engineSpeed : 800 + (int) (1250 * (1 + Math.sin(t / 2)));
        String sid = req.substring(0, 2);
        String arg = req.substring(2);
        switch (sid) {
            case "01":
                switch (arg) {
                    case "00": return "41 00 BE 3E B8 11";
                    case "01": return "41 01 " + bytes((storedCodes.isEmpty() ? 0 : 0x80) | storedCodes.size(), 0x07, 0xE5, 0x00);
                    case "05": return "41 05 " + bytes(Math.min(90, 20 + (int) (t * 2)) + 40);
                    case "0C": return "41 0C " + bytes(rpm * 4 >> 8, rpm * 4 & 0xFF);
                    case "0D": return "41 0D " + bytes(Math.max(0, (rpm - 1500) / 20));
                    case "11": return "41 11 " + bytes(Math.max(0, Math.min(255, (rpm - 800) * 255 / 2500)));
                    default: return "NO DATA";
                }
            case "03": {
                StringBuilder sb = new StringBuilder("43");
                List<String> codes = new ArrayList<>(storedCodes);
                while (codes.isEmpty() || codes.size() % 3 != 0) codes.add("0000");
                for (String code : codes) sb.append(' ').append(code, 0, 2).append(' ').append(code.substring(2));
                return sb.toString();
            }
            case "3E":
                return "7E 00";
            case "04":
                storedCodes.clear();
                return "44";
            case "09":
                if (arg.equals("02")) return "49 02 01 " + text(VIN);
                if (arg.equals("04")) return "49 04 01 " + text("DEMO");
                return "NO DATA";
            case "2F":
                if (arg.startsWith("010103")) {
                    fanOn = true;
                    fanDuty = arg.length() > 6 ? Integer.parseInt(arg.substring(6, 8), 16) : 100;
                    return "6F " + spaced(arg);
                }
                if (arg.equals("010100") && fanOn) {
                    fanOn = false;
                    fanDuty = 0;
                    return "6F 01 01 00";
                }
                return "7F 2F 22";
            case "23": {
                if (arg.length() != 8) return "7F 23 13";
                int at = Integer.parseInt(arg.substring(0, 6), 16), n = Integer.parseInt(arg.substring(6), 16);
                if (at + n > memory.length) return "7F 23 31";
                StringBuilder sb = new StringBuilder("63");
                for (int i = at; i < at + n; i++) sb.append(' ').append(bytes(memory[i]));
                return sb.toString();
            }
            case "3D": {
                // Address (3 bytes), count, data, then the CRC-16/X25 of all before it.
                if (arg.length() < 12) return "7F 3D 13";
                int at = Integer.parseInt(arg.substring(0, 6), 16), n = Integer.parseInt(arg.substring(6, 8), 16);
                if (arg.length() != 8 + 2 * n + 4 || at + n > memory.length) return "7F 3D 31";
                if (crc16x25(req.substring(0, req.length() - 4)) != Integer.parseInt(req.substring(req.length() - 4), 16)) return "7F 3D 72";
                for (int i = 0; i < n; i++) memory[at + i] = (byte) Integer.parseInt(arg.substring(8 + 2 * i, 10 + 2 * i), 16);
                return "7D";
            }
            case "21":
                return arg.equals("01") ? "61 01 " + bytes(idleTarget / 10) : "7F 21 31";
            case "3B":
                if (!arg.startsWith("01") || arg.length() < 4) return "7F 3B 31";
                idleTarget = Integer.parseInt(arg.substring(2, 4), 16) * 10;
                return "7B 01";
            case "31":
                // A routine runs with the engine stopped only (conditions not correct otherwise).
                return Integer.valueOf(0).equals(engineSpeed) ? "71 " + spaced(arg) : "7F 31 22";
            default:
                return "7F " + sid + " 11";
        }
    }

    /** CRC-16/X25 (reflected 1021, initial FFFF, final XOR FFFF) of hex bytes. */
    static int crc16x25(String hex) {
        int crc = 0xFFFF;
        for (int i = 0; i < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return ~crc & 0xFFFF;
    }

    private static String spaced(String hex) {
        return hex.replaceAll("(..)(?!$)", "$1 ");
    }

    private static String bytes(int... b) {
        StringBuilder sb = new StringBuilder();
        for (int x : b) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    private static String text(String s) {
        int[] b = new int[s.length()];
        for (int i = 0; i < b.length; i++) b[i] = s.charAt(i);
        return bytes(b);
    }
}
