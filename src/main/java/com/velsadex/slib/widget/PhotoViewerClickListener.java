/*
 * Routes a click to the photo-viewer fragment: kind 0 calls onImageClick, and every other value
 * calls onSysMenuClick.
 */
package com.velsadex.slib.widget;

import android.view.View;

public final class PhotoViewerClickListener implements View.OnClickListener {
	public final SPhotoViewer.SPhotoViewerFragment fragment;
	public final int kind;

	public PhotoViewerClickListener(SPhotoViewer.SPhotoViewerFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0:
			fragment.onImageClick(v);
			break;
		default:
			fragment.onSysMenuClick(v);
		}
	}
}
