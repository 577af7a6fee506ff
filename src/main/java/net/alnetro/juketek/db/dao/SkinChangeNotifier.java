/*
 * Runnable that passes one SkinInfo to every OnSkinSelectedListener registered on its owning
 * SkinDao, reading the package-private listener list when it runs, not when it is created.
 */
package net.alnetro.juketek.db.dao;

import java.util.Iterator;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.listener.OnSkinSelectedListener;

final class SkinChangeNotifier implements Runnable {
	final SkinInfo skinInfo;
	final SkinDao owner;
	
	SkinChangeNotifier(SkinDao owner, SkinInfo skinInfo) {
		this.owner = owner;
		this.skinInfo = skinInfo;
	}
	
	@Override
	public final void run() {
		for (Iterator<OnSkinSelectedListener> iterator = owner.listeners.iterator(); iterator.hasNext();) {
			OnSkinSelectedListener listener = iterator.next();
            listener.onSkinSelected(skinInfo);
        }
	}
}
