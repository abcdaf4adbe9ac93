/*
 * Shows the second main tab as a bare list screen: the shared list layout is inflated and only its
 * title bar is bound and titled, with no adapter or data source attached to the list.
 */
package cn.drabevex.earthquake.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.earthquake.R;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

public class CircleFragment extends EasyFragment {

    private TitleBar titleBar;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar sits inside the inflated layout, so it can only be looked up once
        // onCreateView has returned that view.
        titleBar = ViewBinder.findView(view, R.id.titlebar);

        titleBar.setTitle(R.string.main_radio_item_2);
    }
}
