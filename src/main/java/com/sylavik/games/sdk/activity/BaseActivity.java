/*
 * Base for the SDK's screens: onCreate turns on edge-to-edge drawing, inflates the subclass layout
 * from getLayoutId, and pads the view with id ujoy_activity_bg by the system-bar insets. Touch
 * dispatch hides the soft keyboard and clears focus when a press lands outside the focused
 * EditText.
 */
package com.sylavik.games.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.sylavik.games.sdk.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returning zero or a negative value makes onCreate skip setContentView.
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 判断当前是否点击 EditText 外部
     */
    public boolean isTouchOutside(View v, MotionEvent ev) {
        // A null or non-EditText view never counts as outside, which keeps dispatchTouchEvent from
        // using a null focus view.
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location); // 获取控件在窗口中的位置 x,y,并存到 location 数组中
            // Example: a field at (100, 200) sized 300x50 spans x 100..400 and y 200..250, so a
            // press at y 260 is outside.
            int left = location[0],
                    top = location[1],
                    right = left + v.getWidth(),
                    bottom = top + v.getHeight();
            // 触摸位置在对应组件外
            return ev.getX() < left ||
                    ev.getX() > right ||
                    ev.getY() < top ||
                    ev.getY() > bottom;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN runs the keyboard check, and it still passes the press on afterward;
        // other actions go to the window first and fall back to onTouchEvent when no view consumes
        // them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = getCurrentFocus();
                // 若触摸点在 EditText 之外，则收起键盘并隐藏光标
                if (isTouchOutside(view, event)) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        view.clearFocus();
                        onWindowFocusChanged(true);
                    }
                }
                return super.dispatchTouchEvent(event);
            default:
                if (getWindow().superDispatchTouchEvent(event)) {
                    return true;
                }
                return onTouchEvent(event);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        // The layout must contain this id; the padding is redone on each inset dispatch, and the
        // insets are returned unconsumed so children still receive them.
        View activityBg = findViewById(R.id.ujoy_activity_bg);

        ViewCompat.setOnApplyWindowInsetsListener(activityBg, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            }
        });
    }
}
