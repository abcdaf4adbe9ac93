/*
 * Turns a list of content blocks into child views of a container by inflating one fixed layout per
 * block type. It only appends, so calling it twice on the same parent shows the content twice.
 */
package cn.drabevex.android.circle.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;

import java.util.List;

public class ContentInfoLayoutUtils {

    /**
     * Appends one view per content block to parent, in order: a text view for "text", an image
     * view loading the URL for "image". Other types, a null list and a null parent are skipped.
     */
    public static void addContentInfoLayout(ViewGroup parent, List<ContentInfo> list) {
        if (parent == null) {
            return;
        }
        // The inflater comes from the parent's context, so the inflated views use that context's
        // theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (int i = 0; list != null && i < list.size(); i++) {
            ContentInfo contentInfo = list.get(i);
            if ("text".equalsIgnoreCase(contentInfo.getDataType())) {
                // The layout's root must be a TextView or this cast fails; attachToRoot is false
                // so the view is added by addView below, which keeps the list order.
                TextView textView = (TextView) inflater.inflate(R.layout.circle_post_content_data_text_layout, parent, false);
                textView.setText(contentInfo.getDataContent());
                parent.addView(textView);
            } else if ("image".equalsIgnoreCase(contentInfo.getDataType())) {
                View imageView = inflater.inflate(R.layout.circle_post_content_data_image_layout, parent, false);
                // image_default is passed as the fallback drawable; the view is added right after
                // this call, so its place in the order does not depend on how the image loads.
                ViewFindUtils.setImageUrl(imageView, -1, parent.getContext(), contentInfo.getDataContent(), R.drawable.image_default);
                parent.addView(imageView);
            }
        }
    }
}
