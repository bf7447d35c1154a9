/*
 * Wraps an inflated bin layout, exposing its root as view and letting callers set or read the
 * selected state of its inner ic_bin view.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class DeleteFloatIcon {

	public View view;
	private View icon;
	
	private DeleteFloatIcon(View view) {
		this.view = view;
		
		this.icon = view.findViewById(ResourceIds.getViewId(view.getContext(), "ic_bin"));
	}
	
	public void setIconSelected(boolean selected) {
		this.icon.setSelected(selected);
	}
	
	public boolean isIconSelected() {
		return this.icon.isSelected();
	}
	
	public static DeleteFloatIcon create(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		int res = ResourceIds.getLayoutId(ctx, "quatetia_view_delete_float_icon");
		// The view is inflated with no parent, so whoever calls create must attach view to a
		// container.
		View view = inflater.inflate(res, null);
		return new DeleteFloatIcon(view);
	}
	
}
