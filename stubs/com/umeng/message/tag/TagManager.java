// Stand-in for the Umeng push SDK's TagManager: with no push channel, tag changes fail.
package com.umeng.message.tag;

import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

public class TagManager {
    public void addTags(UPushTagCallback<ITagManager.Result> callback, String... tags) {
        callback.onMessage(false, new ITagManager.Result(ITagManager.FAIL));
    }

    public void deleteTags(UPushTagCallback<ITagManager.Result> callback, String... tags) {
        callback.onMessage(false, new ITagManager.Result(ITagManager.FAIL));
    }
}
