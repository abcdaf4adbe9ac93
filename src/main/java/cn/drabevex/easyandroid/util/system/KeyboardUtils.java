/*
 * Shows and hides the soft keyboard through the system input method service, and can wire a whole
 * view tree so that touching anything other than a text field closes the keyboard. showKeyboard
 * and hideKeyboard both stop early while the view has no window token, which is the case until it
 * is attached to a window. hideKeyboardOnTouch walks the tree, starting from an activity's content
 * root or from any view, and routes touches to hideKeyboard.
 */
package cn.drabevex.easyandroid.util.system;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入法工具类
 * 
 * 需要权限：无
 * 
 */
public class KeyboardUtils {
    
    static public void showKeyboard(final View view){
        // A null window token means the view is not attached yet, and the input method calls need
        // that window, so nothing is attempted.
        if(view == null || view.getWindowToken() == null){
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(!(inputMethodManager == null)){
            // Only when the direct show request does not take effect, this toggles the input method
            // with forced show, so the keyboard can still open.
            if(!inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)){
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }
    
    static public void hideKeyboard(final View view){
        if(view == null || view.getWindowToken() == null){
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(!(inputMethodManager == null)){
            // Flags 0 puts no restriction on the hide, so the keyboard closes for this view's
            // window however it was shown.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    static public void hideKeyboardOnTouch(Activity activity) {
        if (activity == null) {
            return;
        }
        // android.R.id.content is the root that holds the views set by setContentView, so the
        // whole layout is covered.
        View view = activity.findViewById(android.R.id.content);
        hideKeyboardOnTouch(view);
    }
    
    static public void hideKeyboardOnTouch(View view) {
        if (view == null) {
            return;
        }
        // Text fields are skipped so that touching one does not close the keyboard it needs. Every
        // other view gets a listener, which replaces any touch listener already set on that view.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtils.hideKeyboard(view);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the view's own handling.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recursion covers nested groups. An EditText inside a group is still visited but gets
            // no listener, and only the children present at call time are wired.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView);
            }
        }
    }

}
