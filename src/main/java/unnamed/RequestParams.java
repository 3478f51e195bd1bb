/*
 * Collects request parameters into one key=value: string and serializes it with
 * DataOutputStream.writeUTF, which adds a two-byte length prefix.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RequestParams {

    private String params = "";

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        dos.writeUTF(params);
        bas.close();
        dos.close();
        return bas.toByteArray();
    }

    public final void clear() {
        this.params = "";
    }

    public final void add(String key, String value) {
        // Nothing is escaped; add("fid", "42") then add("a", "b") gives fid=42:a=b:.
        this.params += key + "=" + value + ":";
    }

    public final String toString() {
        return this.params;
    }
}
