// Stand-in for the repackaged httpmime's StringBody (internal.org.apache.http.entity.mime.content); it is the
// served httpmime's org.apache.http.entity.mime.content.StringBody.
package internal.org.apache.http.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        super(text, charset);
    }
}
