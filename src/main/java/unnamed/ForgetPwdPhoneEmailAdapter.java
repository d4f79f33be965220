/*
 * Shows a two-row form built from LoginType(0) and LoginType(1), both bound to the same layout:
 * type 0 shows a mobile field with an area code and a WhatsApp option, and type 1 shows an e-mail
 * field. Typed text is copied into mobileText and emailText, so a later rebind puts it back in the
 * field. Each text change calls updateSendButton to restyle the buttons. The host supplies
 * callbacks through the setters, and each click passes the trimmed field text to its callback. The
 * two colours are read from theme attributes on first use.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import cn.com.torrovo.R;
import cn.com.torrovo.common.view.ClearAndHideEditText;
import cn.com.torrovo.page.user.login.LoginType;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ForgetPwdPhoneEmailAdapter extends BaseListAdapter {

    /**
     * Each callback stays null until its setter runs; every click handler checks for null, so an
     * unset callback makes the click only record the tracking event.
     */
    public Function0 onAreaCodeClick;
    public Function1 onSendMobileClick;
    public Function1 onWhatsAppClick;
    public Function1 onSendEmailClick;
    /**
     * Both rows share these two fields. The text listeners overwrite them, and bindItem reads them
     * back.
     */
    public String mobileText = "";
    /**
     * bindItem shows "+61" when this is null. setAreaCode also rebinds row 0.
     */
    public String areaCode = "+61";
    public String emailText = "";

    public final Lazy darkColor;
    public final Lazy lightColor;

    public ForgetPwdPhoneEmailAdapter() {
        super(R.layout.item_forget_pwd_phone_with_email, CollectionsKt.listOf(new LoginType[]{
                new LoginType(0),
                new LoginType(1)
        }));

        // The theme lookups run on the first getValue call, not in this constructor, and the
        // result is cached after that.
        this.darkColor = LazyKt.lazy(() -> ThemeUtils.getAttrColor(getContext(), R.attr.color_c731e1e1e_c61ffffff));
        this.lightColor = LazyKt.lazy(() -> ThemeUtils.getAttrColor(getContext(), R.attr.color_cebffffff_c1e1e1e));
    }

    private int getDarkColor() {
        // Lazy returns a boxed value, so it is unboxed here through Number.
        return ((Number) this.darkColor.getValue()).intValue();
    }

    public final int getLightColor() {
        return ((Number) this.lightColor.getValue()).intValue();
    }

    public final void setOnAreaCodeClick(Function0 onAreaCodeClick) {
        this.onAreaCodeClick = onAreaCodeClick;
    }

    /**
     * Wires the listeners on every bind, then shows the views for the item type and restores any
     * saved text.
     */
    public void bindItem(BaseViewHolder holder, LoginType item) {
        TextView tvAreaCode = holder.getView(R.id.tvAreaCode);
        TextView tvSendEms = holder.getView(R.id.tvSendEms);
        View wa = holder.getView(R.id.viewWhatsApp);
        ClearAndHideEditText etMobile = holder.getView(R.id.etMobile);
        ClearAndHideEditText etEmail = holder.getView(R.id.etEmail);
        View bgView = holder.getView(R.id.bgView);

        tvAreaCode.setOnClickListener(v -> {
            if (onAreaCodeClick != null) {
                onAreaCodeClick.invoke();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Stores the text before restyling, so a rebind after scrolling or notifyItemChanged can
        // restore it.
        etMobile.setTextChangedAction(textChanged -> {
            mobileText = String.valueOf(textChanged);
            updateSendButton(holder, item);
            return Unit.INSTANCE;
        });

        etEmail.setTextChangedAction(textChanged -> {
            emailText = String.valueOf(textChanged);
            updateSendButton(holder, item);
            return Unit.INSTANCE;
        });

        // Only types 0 and 1 dispatch; any other type sends nothing but still records the click.
        tvSendEms.setOnClickListener(v -> {
            switch (item.getType()) {
                case 0:
                    if (onSendMobileClick != null) {
                        onSendMobileClick.invoke(StringsKt.trim(etMobile.getText()).toString());
                    }
                    break;
                case 1:
                    if (onSendEmailClick != null) {
                        onSendEmailClick.invoke(StringsKt.trim(etEmail.getText()).toString());
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The background shows its selected state only while the mobile field has focus.
        etMobile.setOnFocusChange(it -> {
            bgView.setSelected((Boolean) it);
            return Unit.INSTANCE;
        });

        wa.setOnClickListener(v -> {
            if (onWhatsAppClick != null) {
                onWhatsAppClick.invoke(StringsKt.trim(etMobile.getText()).toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Type 0 is the phone page, type 1 the e-mail page.
        switch (item.getType()) {
            case 0:
                holder.setVisible(R.id.groupPhone, true)
                        .setVisible(R.id.etEmail, false)
                        .setGone(R.id.tvEmailPrompt, true)
                        .setGone(R.id.groupWhatsApp, !AppConfig.isWhatsAppEnabled())
                        .setText(R.id.tvSendEms, R.string.send_otp_via_sms);
                // Mobile text is restored only when it is not blank. A blank value leaves the
                // field as it was.
                if (mobileText != null && !StringsKt.isBlank(mobileText)) {
                    etMobile.setText(mobileText);
                }
                // Row 1 never sets tvAreaCode, because its phone group is made invisible.
                tvAreaCode.setText(areaCode == null ? "+61" : areaCode);
                break;
            case 1:
                holder.setVisible(R.id.groupPhone, false)
                        .setVisible(R.id.etEmail, true)
                        .setGone(R.id.tvEmailPrompt, false)
                        .setGone(R.id.groupWhatsApp, true)
                        .setText(R.id.tvSendEms, R.string.send);
                // The check here is on length, not blankness, so an e-mail made only of spaces is
                // still restored.
                if (emailText != null && emailText.length() != 0) {
                    etEmail.setText(emailText);
                }
                break;
        }
    }

    public final void setOnSendEmailClick(Function1 onSendEmailClick) {
        this.onSendEmailClick = onSendEmailClick;
    }

    public final String getEmailText() {
        return emailText;
    }

    public final String getMobileText() {
        return mobileText;
    }

    /**
     * A non-empty field picks the first drawable and the light text colour; an empty one picks the
     * other drawable and the dark colour. For example, typing one digit into the mobile field
     * switches both buttons to their first backgrounds. The WhatsApp button is styled only for
     * type 0.
     */
    public final void updateSendButton(BaseViewHolder holder, LoginType item) {
        TextView tvSendEms = holder.getView(R.id.tvSendEms);
        View wa = holder.getView(R.id.viewWhatsApp);
        ClearAndHideEditText etMobile = holder.getView(R.id.etMobile);
        ClearAndHideEditText etEmail = holder.getView(R.id.etEmail);

        switch (item.getType()) {
            case 0:
                tvSendEms.setBackgroundResource(etMobile.getTextLength() > 0 ? R.drawable.draw_shape_c1e1e1e_cebffffff_r100 : R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100);
                tvSendEms.setTextColor(etMobile.getTextLength() > 0 ? getLightColor() : getDarkColor());
                wa.setBackgroundResource(etMobile.getTextLength() > 0 ? R.drawable.shape_cbf25d366_r100 : R.drawable.shape_c3325d366_r100);
                break;
            case 1:
                tvSendEms.setBackgroundResource(etEmail.getTextLength() > 0 ? R.drawable.draw_shape_c1e1e1e_cebffffff_r100 : R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100);
                tvSendEms.setTextColor(etEmail.getTextLength() > 0 ? getLightColor() : getDarkColor());
                break;
        }
    }

    public final void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        // Position 0 is the phone row, so rebinding it shows the new code on tvAreaCode.
        notifyItemChanged(0);
    }

    public final void setEmailText(String emailText) {
        // Unlike setAreaCode, the two text setters do not notify, so the new value appears only on
        // the next bind.
        this.emailText = emailText;
    }

    public final void setMobileText(String mobileText) {
        this.mobileText = mobileText;
    }

    public final void setOnSendMobileClick(Function1 onSendMobileClick) {
        this.onSendMobileClick = onSendMobileClick;
    }

    public final void setOnWhatsAppClick(Function1 onWhatsAppClick) {
        this.onWhatsAppClick = onWhatsAppClick;
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // The list holds only LoginType items, which this cast relies on.
        bindItem(holder, (LoginType) item);
    }

}
