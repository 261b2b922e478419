package category;

/**
 * A main-screen page that handles the back key itself. onBackPressed returns true when the page
 * consumed the press.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}
