import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/** Build tool: writes each line of a UTF-8 text file as one writeUTF string, the form MainCanvas.loadStrings reads. */
public class TextBin {
    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        out.getParentFile().mkdirs();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
             DataOutputStream data = new DataOutputStream(new FileOutputStream(out))) {
            String line;
            while ((line = in.readLine()) != null) {
                data.writeUTF(line);
            }
        }
    }
}
