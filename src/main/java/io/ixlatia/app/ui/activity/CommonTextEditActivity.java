/*
 * Lets the user edit one text value passed in through the intent and return it to the caller.
 * initListeners reads the name and value extras, then fills the toolbar title, the hint and the
 * input, and wires the confirm button. Confirming non-empty text returns result code 1 with the
 * text under the same value key. The result code 0, set beforehand, stays in place if the screen
 * is left any other way.
 */
package io.ixlatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import io.ixlatia.app.R;
import io.ixlatia.app.utils.ProgressHudKt;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class CommonTextEditActivity extends BaseActivity {

    private String value = "";
    private HashMap _$_findViewCache;

    @Override
    protected void initPage(@org.jetbrains.annotations.Nullable final Bundle savedInstanceState, @NotNull String tag) {
        setContentView(R.layout.activity_common_text_edit);
    }

    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void initViews() {
    }

    /**
     * Field label used in the title, the hint and the empty-input toast; it keeps this default
     * when no name extra is present.
     */
    private String parseName = "内容";

    @Override
    protected void initListeners() {
        // Each extra is read only when present, so an intent without it keeps the field defaults;
        // for example, the title becomes 修改内容 when no name is given.
        if (getIntent() != null && getIntent().hasExtra("name")) {
            String stringExtra = getIntent().getStringExtra("name");
            Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(\"name\")");
            this.parseName = stringExtra;
        }
        if (getIntent() != null && getIntent().hasExtra("value")) {
            String stringExtra2 = getIntent().getStringExtra("value");
            Intrinsics.checkExpressionValueIsNotNull(stringExtra2, "intent.getStringExtra(\"value\")");
            this.value = stringExtra2;
        }
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_title)).setText("修改" + parseName);
        ((EditText) _$_findCachedViewById(R.id.common_text)).setHint("请输入" + parseName);
        ((EditText) _$_findCachedViewById(R.id.common_text)).getText().append((CharSequence) this.value);
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_right)).setText(getString(R.string.confirm));

        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_right)).setVisibility(View.VISIBLE);
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_right)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            final public void onClick(View view) {
                // Only a fully empty string is rejected; text made only of spaces is accepted and
                // returned.
                if (((EditText) _$_findCachedViewById(R.id.common_text)).getText().toString().isEmpty()) {
                    ProgressHudKt.showToast(((Context) CommonTextEditActivity.this), CommonTextEditActivity.this.getFieldName() + "不能为空哦~");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("value", ((EditText) _$_findCachedViewById(R.id.common_text)).getText().toString());
                    setResult(1, intent);
                    finish();
                }
            }
        });

        // Runs during setup, before any click, so backing out without confirming reports code 0
        // with no data; a later confirm click replaces it with code 1.
        setResult(0);

    }

    public final String getFieldName() {
        return this.parseName;
    }
}
