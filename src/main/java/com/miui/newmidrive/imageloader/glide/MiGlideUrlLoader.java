/*
 * Turns eligible string URLs into Glide URL requests. It uses an encrypted form of the URL and
 * headers from CloudRequestHelper, then passes loading on to the wrapped GlideUrl stream loader.
 */
package com.miui.newmidrive.imageloader.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

import app.glide2.CloudRequestHelper;

class MiGlideUrlLoader extends BaseGlideUrlLoader<String> {
    protected MiGlideUrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
        super(concreteLoader);
    }

    /**
     * The URL Glide actually fetches is the encrypted form; width, height and options are ignored.
     */
    @Override
    protected String getUrl(String s, int width, int height, Options options) {
        return CloudRequestHelper.encryptUrl(s);
    }

    @Override
    protected Headers getHeaders(String s, int width, int height, Options options) {
        return CloudRequestHelper.buildHeaders();
    }

    /**
     * A string is taken only if it is both an HTTP URL and encryptable; any other string falls
     * through to the next registered String loader.
     */
    @Override
    public boolean handles(String url) {
        return CloudRequestHelper.isHttpUrl(url) && CloudRequestHelper.isEncryptable(url);
    }
}
