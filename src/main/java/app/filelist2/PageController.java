/*
 * Keeps a stack of page records for folder-style navigation, whose last entry is the page on
 * screen, plus a single load state that gates requests. The public load calls return at once while
 * a request is in flight. Otherwise they set the matching in-flight state and call the subclass's
 * requestPages, and finishLoading later moves that state to its done value. Every state change
 * notifies the one registered listener synchronously. Creating, resetting and popping pages edit
 * the stack and set their own states without requesting anything.
 */
package app.filelist2;

import android.content.Context;

import com.miui.newmidrive.R;

import app.filelist.PageInfo;
import app.filelist.PageState;
import app.filelist.PrivacyStatus;
import app.util.Preconditions;
import app.log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class PageController {

    /**
     * The in-flight values are INIT_NEW_PAGE, PULL_REFRESH, PULL_LOAD_MORE and WHOLE_PAGE_REFRESH;
     * finishLoading moves each of them to its _DONE counterpart.
     */
    public enum State {
        STATE_CREATE_NEW_PAGE,
        STATE_CREATE_MULTI_NEW_PAGE,     // used to init mult pages
        STATE_INIT_NEW_PAGE,
        STATE_INIT_NEW_PAGE_DONE,
        STATE_PULL_REFRESH,
        STATE_PULL_REFRESH_CANCEL,
        STATE_PULL_REFRESH_DONE,
        STATE_PULL_LOAD_MORE,
        STATE_PULL_LOAD_MORE_DONE,
        STATE_POP_PAGE_DONE,
        STATE_WHOLE_PAGE_REFRESH,
        STATE_WHOLE_PAGE_REFRESH_DONE,
    }

    public interface StateListener {
        void onStateChanged();
    }

    /**
     * Ordered bottom to top, so peekLast is the current page; duplicate ids are not rejected, and
     * findPageInfo returns the lowest match.
     */
    private final LinkedList<PageState> pageInfos = new LinkedList<>();

    private State state = State.STATE_CREATE_NEW_PAGE;

    /**
     * Holds at most one listener; setListener replaces it, and null turns notification off.
     */
    private StateListener listener;

    private void setState(State state) {
        this.state = state;
        // The listener runs inside setState, so it fires before the caller's next steps, such as
        // adding or removing pages.
        if (listener != null) listener.onStateChanged();
    }

    public void appendPages(String[] pageIdArray, String[] pageNameArray, PrivacyStatus[] privacyStatusArray) {
        Preconditions.checkNotNull(pageIdArray, "pageIdArray is null");
        Preconditions.checkNotNull(pageNameArray, "pageNameArray is null");
        // The listener is notified here, before any of the new pages is in the stack.
        setState(State.STATE_CREATE_MULTI_NEW_PAGE);
        // pageNameArray and a non-null privacyStatusArray are indexed by the id index, so both
        // must be at least as long as pageIdArray; pages are added on top of the existing stack.
        for (int i = 0; i < pageIdArray.length; i++) {
            PageInfo pageInfo = privacyStatusArray == null ?
                    new PageInfo(pageIdArray[i], pageNameArray[i]) :
                    new PageInfo(pageIdArray[i], pageNameArray[i], privacyStatusArray[i]);
            pageInfos.add(pageInfo);
        }
    }

    public void resetPages(String[] pageIdArray, String[] pageNameArray) {
        Preconditions.checkNotNull(pageIdArray, "pageIdArray is null");
        Preconditions.checkNotNull(pageNameArray, "pageNameArray is null");
        // Unlike appendPages, the stack is cleared first and every page gets the constructor
        // without a privacy status.
        pageInfos.clear();
        setState(State.STATE_CREATE_MULTI_NEW_PAGE);
        for (int i = 0; i < pageIdArray.length; i++) {
            PageInfo pageInfo = new PageInfo(pageIdArray[i], pageNameArray[i]);
            pageInfos.add(pageInfo);
        }
    }

    public void createPage(String pageId, String pageName) {
        createPage(pageId, pageName, PrivacyStatus.NORMAL);
    }

    public void createPage(String pageId, String pageName, PrivacyStatus privacyStatus) {
        Preconditions.checkNotNull(pageId, "pageId is null");
        Preconditions.checkNotNull(pageName, "pageName is null");
        // As in appendPages, the state change and notification come before the page is pushed.
        setState(State.STATE_CREATE_NEW_PAGE);
        PageInfo pageInfo = new PageInfo(pageId, pageName, privacyStatus);
        pageInfos.add(pageInfo);
    }

    public PageState getLastPageInfo() {
        // Returns null when the stack is empty.
        return pageInfos.peekLast();
    }

    public State getState() {
        return state;
    }

    public PageState getPageInfo(int index) {
        // LinkedList.get throws IndexOutOfBoundsException for an index outside the stack.
        return pageInfos.get(index);
    }

    public PageState findPageInfo(String pageId) {
        for (PageState info : pageInfos) {
            // Linear scan from the bottom; returns null when no page has this id.
            if (info.getPageId().equals(pageId)) {
                return info;
            }
        }
        return null;
    }

    public List<String> getPageIds() {
        List<String> pageIds = new ArrayList<>();
        for (PageState pageState : pageInfos) {
            pageIds.add(pageState.getPageId());
        }
        return pageIds;
    }

    public List<String> getPageNames(Context context) {
        List<String> pageNames = new ArrayList<>();
        for (PageState pageState : pageInfos) {
            // The page with id "0" is shown with the root_page_name string resource instead of its
            // stored name.
            pageNames.add(
                    "0".equals(pageState.getPageId()) ?
                            context.getString(R.string.root_page_name) :
                            pageState.getPageName()
            );
        }
        return pageNames;
    }

    public PageState getPreviousPageInfo(PageState pageState) {
        int index = pageInfos.indexOf(pageState);
        // indexOf compares with equals; null comes back for the bottom page and for a page not in
        // the stack.
        if (index > 0) return pageInfos.get(index - 1);
        else return null;
    }

    public void reload() {
        State currentState = getState();
        // Blocks a second request while one is in flight; all other states, including the _DONE
        // ones, let the reload proceed.
        if (currentState == State.STATE_INIT_NEW_PAGE
                || currentState == State.STATE_PULL_LOAD_MORE
                || currentState == State.STATE_PULL_REFRESH
                || currentState == State.STATE_WHOLE_PAGE_REFRESH) {
            Logger.log("pageController is requesting: " + currentState);
            return;
        }

        setState(State.STATE_INIT_NEW_PAGE);
        List<String> pageIds = getPageIds();
        // Every page in the stack is requested in one call, bottom to top.
        requestPages(pageIds.toArray(new String[0]));
    }

    public void reloadTopPage() {
        State currentState = getState();
        if (currentState == State.STATE_INIT_NEW_PAGE
                || currentState == State.STATE_PULL_LOAD_MORE
                || currentState == State.STATE_PULL_REFRESH
                || currentState == State.STATE_WHOLE_PAGE_REFRESH) {
            Logger.log("pageController is requesting: " + currentState);
            return;
        }

        PageState pageState = getLastPageInfo();
        // Fails when the stack is empty, after the busy check has passed.
        Preconditions.checkNotNull(pageState, "current pageInfo is null");
        setState(State.STATE_INIT_NEW_PAGE);
        requestPages(pageState.getPageId());
    }

    public boolean isLoaded() {
        return state == State.STATE_INIT_NEW_PAGE_DONE
                || state == State.STATE_PULL_LOAD_MORE_DONE
                || state == State.STATE_PULL_REFRESH_DONE
                || state == State.STATE_WHOLE_PAGE_REFRESH_DONE;
    }

    /**
     * Called when a request completes; a state that is not in flight is only logged and left
     * unchanged.
     */
    void finishLoading() {
        State nextState;
        switch (getState()) {
            case STATE_INIT_NEW_PAGE:
                nextState = State.STATE_INIT_NEW_PAGE_DONE;
                break;
            case STATE_PULL_REFRESH:
                nextState = State.STATE_PULL_REFRESH_DONE;
                break;
            case STATE_PULL_LOAD_MORE:
                nextState = State.STATE_PULL_LOAD_MORE_DONE;
                break;
            case STATE_WHOLE_PAGE_REFRESH:
                nextState = State.STATE_WHOLE_PAGE_REFRESH_DONE;
                break;
            default:
                Logger.log("page state is unknown: " + getState());
                return;
        }
        setState(nextState);
    }

    public boolean popPage() {
        // A running pull refresh is marked cancelled first, even when the pop below is refused.
        if (getState() == State.STATE_PULL_REFRESH) {
            setState(State.STATE_PULL_REFRESH_CANCEL);
        }

        // The bottom page is never removed: with one or no pages this returns false and leaves the
        // state unchanged apart from the cancel above.
        if (pageInfos.size() > 1) {
            pageInfos.remove(pageInfos.size() - 1);
            setState(State.STATE_POP_PAGE_DONE);
            return true;
        }
        return false;
    }

    abstract void requestPages(String... pageId);

    /**
     * Removes every page above the page with the given id; that page itself stays.
     */
    public void popToPage(String pageId) {
        Preconditions.checkNotNull(pageId, "pageId is null");

        // The stack must not be empty, because the top page is read here.
        boolean onTop = pageId.equals(getLastPageInfo().getPageId());
        boolean findPage = false;
        if (!onTop) {
            ListIterator<PageState> listIterator = pageInfos.listIterator();
            PageState pageInfo = null;
            while (listIterator.hasNext()) {
                pageInfo = listIterator.next();
                // The removal test runs before the match test, so the matching page stays and only
                // later entries go; stack A, B, C, D with pageId B leaves A, B. If no page
                // matches, nothing is removed, yet the state still becomes POP_PAGE_DONE.
                if (findPage) listIterator.remove();
                if (pageId.equals(pageInfo.getPageId())) findPage = true;
            }
            setState(State.STATE_POP_PAGE_DONE);
        } else {
            Logger.log("Page is on top: " + pageId);
        }
    }

    public void loadMore() {
        State currentState = getState();
        if (currentState == State.STATE_INIT_NEW_PAGE
                || currentState == State.STATE_PULL_LOAD_MORE
                || currentState == State.STATE_PULL_REFRESH
                || currentState == State.STATE_WHOLE_PAGE_REFRESH) {
            Logger.log("pageController is requesting: " + currentState);
            return;
        }

        PageState pageState = getLastPageInfo();
        Preconditions.checkNotNull(pageState, "current pageInfo is null");
        setState(State.STATE_PULL_LOAD_MORE);
        // nextPage runs on the top page before requestPages, so the request built for that page
        // sees its state after the call.
        pageState.nextPage();
        requestPages(getLastPageInfo().getPageId());
    }

    public void pullRefresh() {
        State currentState = getState();
        if (currentState == State.STATE_INIT_NEW_PAGE
                || currentState == State.STATE_PULL_LOAD_MORE
                || currentState == State.STATE_PULL_REFRESH
                || currentState == State.STATE_WHOLE_PAGE_REFRESH) {
            Logger.log("pageController is requesting: " + currentState);
            return;
        }

        PageState pageState = getLastPageInfo();
        Preconditions.checkNotNull(pageState, "current pageInfo is null");
        setState(State.STATE_PULL_REFRESH);
        // resetPage likewise runs before the request is built for the top page.
        pageState.resetPage();
        requestPages(getLastPageInfo().getPageId());
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void refreshWholePage(String... pageIds) {
        State currentState = getState();
        if (currentState == State.STATE_INIT_NEW_PAGE
                || currentState == State.STATE_PULL_LOAD_MORE
                || currentState == State.STATE_PULL_REFRESH
                || currentState == State.STATE_WHOLE_PAGE_REFRESH) {
            Logger.log("pageController is requesting: " + currentState);
            return;
        }

        setState(State.STATE_WHOLE_PAGE_REFRESH);
        // The ids go to requestPages as given, with no check that they are in the stack; in this
        // state DrivePageController builds multi-page tasks.
        requestPages(pageIds);
    }

}
