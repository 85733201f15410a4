// Stand-in for the repackaged httpmime's FileBody (internal.org.apache.http.entity.mime.content); it is the
// served httpmime's org.apache.http.entity.mime.content.FileBody.
package internal.org.apache.http.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
