/*
 * Puts an InputContentInfo behind an untyped entry point. wrap accepts any object, the
 * implementation casts it to InputContentInfo, and each public method passes straight through to
 * it. getInfo hands the wrapped object back for calls that need the platform type.
 */
package app.compat.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InputContentInfoWrapper {
    private final InputContentInfoImpl impl;

    private InputContentInfoWrapper(@NonNull InputContentInfoImpl impl) {
        this.impl = impl;
    }

    /**
     * Null in gives null out. An object that is not an InputContentInfo fails here with
     * ClassCastException, not at a later call.
     */
    public static InputContentInfoWrapper wrap(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        return new InputContentInfoWrapper(new InputContentInfoWrapper.InputContentInfoApi25(inputContentInfo));
    }

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    /**
     * Forwards to the platform call; the wrapper itself keeps no state.
     */
    public void requestPermission() {
        impl.requestPermission();
    }

    @Nullable
    public Object getInfo()
    {
        return impl.getInfo();
    }

    private static final class InputContentInfoApi25 implements InputContentInfoWrapper.InputContentInfoImpl {

        final InputContentInfo info;

        InputContentInfoApi25(@NonNull Object inputContentInfo) {
            info = (InputContentInfo) inputContentInfo;
        }

        @Override
        public ClipDescription getDescription() {
            return info.getDescription();
        }

        @Override
        public Object getInfo() {
            return info;
        }

        @Override
        public Uri getContentUri() {
            return info.getContentUri();
        }

        @Override
        public void requestPermission() {
            info.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return info.getLinkUri();
        }
    }

    /**
     * The seam between the wrapper and the platform type, implemented by InputContentInfoApi25.
     */
    private interface InputContentInfoImpl
    {
        ClipDescription getDescription();
        Object getInfo();
        Uri getContentUri();
        void requestPermission();
        Uri getLinkUri();
    }
}
