/*
 * Links a DataLoader to the LoaderManager: it creates the InnerLoader that runs the owner's
 * loadData in the background and passes the result to onDataLoaded. For loaders built with the
 * one-argument constructor it then destroys the loader.
 */
package net.alnetro.linkus.helper.app;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

final class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	
	final DataLoader owner;
	
	DataLoaderCallbacks(DataLoader owner) {
		this.owner = owner;
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		
		// 创建InnerLoader
		return new DataLoader.InnerLoader(this.owner.appContext, this.owner);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object result) {

		// 加载完成
		this.owner.onDataLoaded(result);
		
		// 自动销毁这loading
		if (this.owner.destroyOnFinish) {

			try {
				// This runs only after onDataLoaded returns; a failure here is only printed.
				this.owner.loaderManager.destroyLoader(this.owner.loaderId);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
	}
}
