// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): told when the guide moves to another page.
package com.app.hubert.guide.listener;

public interface OnPageChangedListener {
    void onPageChanged(int page);
}
