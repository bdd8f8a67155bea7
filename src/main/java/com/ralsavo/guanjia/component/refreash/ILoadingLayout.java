/*
 * Declares setters for a loading layout's typeface, its loading drawable and four text labels
 * (last updated, release, pull and refreshing); each implementation decides how to show them.
 */
package com.ralsavo.guanjia.component.refreash;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setTextTypeface(Typeface fontName);

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);
}
