// Stand-in for the repackaged httpmime's MultipartEntity (internal.org.apache.http.entity.mime); it is the
// served httpmime's org.apache.http.entity.mime.MultipartEntity.
package internal.org.apache.http.entity.mime;

import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity() {
        super();
    }

    public MultipartEntity(HttpMultipartMode mode) {
        super(mode.served());
    }

    public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode.served(), boundary, charset);
    }
}
