package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The program's texts by id, read once from /texts.txt in the jar: one "id=text" a line, UTF-8.
 */
public final class TextTable {

    private static Hashtable texts = null;

    /**
     * The text with this id, or null when the file has none.
     */
    public static String getText(short id) {
        // Loaded on the first call only. The table is created before the read, so a failed read is
        // never retried and every later lookup returns null.
        if (texts == null) {
            texts = new Hashtable();
            try {
                InputStream in = TextTable.class.getResourceAsStream("/texts.txt");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                in.close();
                String s = new String(out.toByteArray(), "UTF-8");
                int start = 0;
                while (start < s.length()) {
                    int end = s.indexOf('\n', start);
                    if (end == -1) {
                        end = s.length();
                    }
                    // trim also drops the '\r' of CRLF line ends.
                    String line = s.substring(start, end).trim();
                    int eq = line.indexOf('=');
                    // Lines with no '=' or with an empty id are skipped; a repeated id replaces
                    // the earlier one.
                    if (eq > 0) {
                        texts.put(line.substring(0, eq), line.substring(eq + 1));
                    }
                    start = end + 1;
                }
            } catch (Exception e) {
            }
        }
        // Keys are the id in decimal, so id 289 looks up "289".
        return (String) texts.get(String.valueOf(id));
    }
}
