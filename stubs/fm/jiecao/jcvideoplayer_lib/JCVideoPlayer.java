package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the jiecao video player's JCVideoPlayer, a renderer that shows no video: a plain view that keeps the
 * URL and title it is set up with and whether it is playing. It never goes full screen, so backPress has nothing to
 * leave (false); releaseAllVideos stops the playing one; nothing is played, so there is no saved progress to clear.
 */
public class JCVideoPlayer extends FrameLayout {

    public static final int SCREEN_LAYOUT_NORMAL = 0;

    private static final int CURRENT_STATE_NORMAL = 0;
    private static final int CURRENT_STATE_PLAYING = 2;

    private static JCVideoPlayer playing;

    private String url;
    private String title;
    private int currentScreen = SCREEN_LAYOUT_NORMAL;
    private int currentState = CURRENT_STATE_NORMAL;

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the video; the first of objects, if text, is its title. */
    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
        this.title = objects.length > 0 && objects[0] instanceof String ? (String) objects[0] : null;
        this.currentState = CURRENT_STATE_NORMAL;
        return true;
    }

    public void startVideo() {
        releaseAllVideos();
        currentState = CURRENT_STATE_PLAYING;
        playing = this;
    }

    public static void releaseAllVideos() {
        if (playing != null) {
            playing.currentState = CURRENT_STATE_NORMAL;
            playing = null;
        }
    }

    public static boolean backPress() {
        return false;
    }

    public static void clearSavedProgress(Context context, String url) {
    }
}
