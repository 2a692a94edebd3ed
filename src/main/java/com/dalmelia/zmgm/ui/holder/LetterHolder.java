/*
 * A deprecated holder for Letter items whose overrides do nothing: initView returns null, setData
 * ignores the letter, and refreshView, onSucc, onFailtrue and onProgress have empty bodies.
 */
package com.dalmelia.zmgm.ui.holder;

import android.content.Context;
import android.view.View;

import com.dalmelia.zmgm.model.domain.conversation.Letter;

@Deprecated
public class LetterHolder extends BaseHolder<Letter> {

    public LetterHolder(Context context) {
        super(context);
    }

    @Override
    protected View initView(Context context) {
        return null;
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void setData(Letter data) {
    }

    public void onSucc() {

    }

    public void onFailtrue() {

    }

    public void onProgress() {

    }
}
