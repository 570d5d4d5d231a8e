// The start: a console that does AIR's part for the app under Robolectric (see Host). It launches
// the app, then reads lines from standard input:
//   <extension> <function> <args...>   call a function; prints "= <result>"
//   broadcast <action> [name=value ...] (numbers, true/false, "text"; data=<uri> sets the data)
//   key <KEYCODE_NAME or number>        press a key in the activity
//   inputdevice added|removed <id> [mouse|touchscreen|keyboard]   an input device comes or goes
//   device <model> [| <build display>]  acts as that device model (before init)
//   runtime background                  AIR's runtime runs in a thread of its own: functions are called there (before init)
//   serial                              lists a pseudo-terminal as serial device ttyS0 (before init)
//   serialsend <hex>                    the serial device sends these bytes
//   vendorpower                         installs the vendor power service, then prints its day timer
//   deviceowner                         provisions the app as device owner (compliance screen, admin broadcasts)
//   light <lux>                         the light sensor measures this
//   usb <vendor id> <product id> <name> [camera]   plugs in a USB device
//   webview                             adds a WebView to the stage (StageWebView)
//   wifi [<SSID> <capabilities> <level>]   puts a network in range; alone, lists the saved networks
//   notifications | volume | location   what the system holds: notifications, music volume, location switch
//   pause | resume | destroy | launch [name=value ...] | dispose <extension> | boot
//   result ok|cancel                    answer (and close) the last system screen the app opened
//   permissions grant|deny              answer the permission dialog on top
//   screen <file.png>                   save what the app shows
//   wait <milliseconds>                 let time pass
// Arguments: 12, 1.5, true, null, "text" (\n a new line) or a bare word, {name: value, ...}, [value, ...],
// bytes:<hex>, bytesfile:<path>, bitmap:<png path>. Status events print as "event <ext> <code> <level>".
package com.cysario.host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.ixvaren.api.IxvarenService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostConsole {
    private static final String EOF = "\u0000EOF";
    private static IxvarenService power;
    private static java.io.PrintWriter serial;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(HostConsole.class, "console"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        Host host = new Host(System.out);
        host.launch(null);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception e) {
                host.print("error reading input: " + e);
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll();
            if (line == null) {
                host.passTime(50);
                continue;
            }
            if (line.equals(EOF)) {
                host.close();
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                execute(host, line);
            } catch (Exception | LinkageError e) {
                host.print("error " + e);
            }
        }
    }

    private static void execute(Host host, String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "broadcast":
                host.broadcast(intent(new Intent(words[1]), words.length > 2 ? words[2] : ""));
                break;
            case "key":
                int code = words[1].matches("\\d+") ? Integer.parseInt(words[1]) : KeyEvent.keyCodeFromString(words[1]);
                host.print("= " + host.key(code));
                break;
            case "inputdevice":
                String[] input = line.split("\\s+");
                host.inputDevice(Integer.parseInt(input[2]), input[1].equals("added"), input.length > 3 ? input[3] : "keyboard");
                break;
            case "device":
                String[] device = line.substring(7).split("\\s*\\|\\s*");
                host.device(device[0].trim(), device.length > 1 ? device[1] : null);
                break;
            case "runtime":
                host.runtimeInBackground();
                break;
            case "serial":
                serial = host.serialDevice(true);
                break;
            case "serialsend":
                serial.println(words[1]);
                break;
            case "vendorpower":
                if (power == null) {
                    power = host.installVendorPowerService();
                }
                host.print("= day timer " + power.dayTimerType + " " + java.util.Arrays.toString(power.startTimes)
                    + " " + java.util.Arrays.toString(power.endTimes));
                break;
            case "deviceowner":
                host.deviceOwner();
                break;
            case "light":
                host.light(Float.parseFloat(words[1]));
                break;
            case "usb": {
                String[] usb = line.split("\\s+");
                host.usbDevice(Integer.parseInt(usb[1]), Integer.parseInt(usb[2]), usb[3], usb.length > 4 && usb[4].equals("camera"));
                break;
            }
            case "webview":
                host.stageWebView();
                break;
            case "wifi": {
                String[] wifi = line.split("\\s+");
                if (wifi.length > 1) {
                    host.wifiNetwork(wifi[1], wifi[2], Integer.parseInt(wifi[3]));
                    break;
                }
                for (WifiConfiguration saved : host.application().getSystemService(WifiManager.class).getConfiguredNetworks()) {
                    StringBuilder keyMgmt = new StringBuilder();
                    for (int bit = saved.allowedKeyManagement.nextSetBit(0); bit >= 0; bit = saved.allowedKeyManagement.nextSetBit(bit + 1)) {
                        keyMgmt.append(keyMgmt.length() == 0 ? "" : ",").append(WifiConfiguration.KeyMgmt.strings[bit]);
                    }
                    host.print("wifi saved " + saved.SSID + " keyMgmt=" + keyMgmt + " psk=" + saved.preSharedKey + " wep=" + saved.wepKeys[0]);
                }
                break;
            }
            case "notifications":
                for (StatusBarNotification shown : host.application().getSystemService(NotificationManager.class).getActiveNotifications()) {
                    host.print("notification " + shown.getId() + " " + quoted(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
                        + " " + quoted(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
                }
                break;
            case "volume": {
                AudioManager audio = host.application().getSystemService(AudioManager.class);
                host.print("volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                break;
            }
            case "location":
                host.print("location " + host.application().getSystemService(LocationManager.class).isLocationEnabled());
                break;
            case "pause":
                host.pause();
                break;
            case "resume":
                host.resume();
                break;
            case "destroy":
                host.destroy();
                break;
            case "boot":
                host.boot();
                break;
            case "dispose":
                host.dispose(words[1]);
                break;
            case "launch":
                host.launch(intent(new Intent(), line.substring(6).trim()));
                break;
            case "permissions":
                host.answerPermissions(words[1].equals("grant"));
                break;
            case "result":
                host.result(host.systemScreens.remove(host.systemScreens.size() - 1),
                    words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                break;
            case "screen":
                host.screenshot(new File(words[1]));
                host.print("saved " + words[1]);
                break;
            case "wait":
                host.passTime(Long.parseLong(words[1]));
                break;
            default:
                if (words.length < 2) {
                    throw new IllegalArgumentException("unknown command: " + line);
                }
                host.print("= " + host.call(words[0], words[1], Parser.values(words.length > 2 ? words[2] : "")));
        }
    }

    private static String quoted(CharSequence text) {
        return text == null ? "null" : "\"" + text + "\"";
    }

    /** Extras from name=value words (numbers, true/false, "quoted" or other strings); data=<uri> sets the data. */
    private static Intent intent(Intent intent, String extras) {
        for (String pair : extras.trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (name.equals("data")) {
                intent.setData(Uri.parse(value));
            } else if (value.startsWith("\"") && value.endsWith("\"")) {
                intent.putExtra(name, value.substring(1, value.length() - 1));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(name, value);
            }
        }
        return intent;
    }

    /** Reads the argument notation into FRE values. */
    static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        /** Every value in the text. */
        static FREObject[] values(String text) throws Exception {
            Parser parser = new Parser(text);
            List<FREObject> values = new ArrayList<>();
            while (parser.more()) {
                values.add(parser.value());
            }
            return values.toArray(new FREObject[0]);
        }

        boolean more() {
            skip();
            return pos < text.length();
        }

        private void skip() {
            while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',')) {
                pos++;
            }
        }

        FREObject value() throws Exception {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                pos++;
                FREObject object = FREObject.newObject("Object", null);
                while (more() && text.charAt(pos) != '}') {
                    String name = word(":").replaceAll("^\"|\"$", "");
                    skip();
                    if (text.charAt(pos) == ':') {
                        pos++;
                    }
                    object.setProperty(name, value());
                }
                pos++;
                return object;
            }
            if (c == '[') {
                pos++;
                List<FREObject> elements = new ArrayList<>();
                while (more() && text.charAt(pos) != ']') {
                    elements.add(value());
                }
                pos++;
                FREArray array = FREArray.newArray("Object", elements.size(), false);
                for (int i = 0; i < elements.size(); i++) {
                    array.setObjectAt(i, elements.get(i));
                }
                return array;
            }
            if (c == '"') {
                StringBuilder builder = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++) {
                    if (text.charAt(pos) == '\\' && text.charAt(++pos) == 'n') {
                        builder.append('\n');
                        continue;
                    }
                    builder.append(text.charAt(pos));
                }
                pos++;
                return FREObject.newObject(builder.toString());
            }
            String word = word("");
            if (word.equals("null")) {
                return null;
            } else if (word.equals("true") || word.equals("false")) {
                return FREObject.newObject(Boolean.parseBoolean(word));
            } else if (word.matches("-?\\d+")) {
                return FREObject.newObject(Integer.parseInt(word));
            } else if (word.matches("-?\\d*\\.\\d+([eE]-?\\d+)?")) {
                return FREObject.newObject(Double.parseDouble(word));
            } else if (word.startsWith("bytes:")) {
                return byteArray(hex(word.substring(6)));
            } else if (word.startsWith("bytesfile:")) {
                return byteArray(Files.readAllBytes(new File(word.substring(10)).toPath()));
            } else if (word.startsWith("bitmap:")) {
                return bitmap(new File(word.substring(7)));
            }
            return FREObject.newObject(word);
        }

        /** A bare word, up to white space, a comma, a closing bracket or one of the stops. */
        private String word(String stops) {
            int start = pos;
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && (",]}" + stops).indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            return text.substring(start, pos);
        }

        private static byte[] hex(String hex) {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }

        static FREByteArray byteArray(byte[] bytes) throws Exception {
            FREByteArray array = FREByteArray.newByteArray();
            array.setLength(bytes.length);
            array.acquire();
            array.getBytes().put(bytes);
            array.release();
            return array;
        }

        /** BitmapData with the PNG's pixels (BGRA bytes, as AIR keeps them). */
        static FREBitmapData bitmap(File png) throws Exception {
            BufferedImage image = ImageIO.read(png);
            FREBitmapData data = FREBitmapData.newBitmapData(image.getWidth(), image.getHeight(), true, new Byte[]{0, 0, 0, 0});
            data.acquire();
            ByteBuffer bits = data.getBits();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int argb = image.getRGB(x, y);
                    bits.put((byte) argb).put((byte) (argb >> 8)).put((byte) (argb >> 16)).put((byte) (argb >>> 24));
                }
            }
            data.release();
            return data;
        }
    }
}
