package net.alnetro.linkus.helper.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;

/**
 * The base class of all the Abstract DataLoader.
 * 
 * 这个DataLoader的实现是为了依赖Activity
 * 继承Activity时,可以立即调用DataLoader方法.
 */
public abstract class DataLoader<D> {

	/**
	 * The Context.
	 */
	Context appContext;
	
	/**
	 * The LoaderManager.
	 */
	LoaderManager loaderManager;
	
	/**
	 * The loader callbacks.
	 */
	private LoaderManager.LoaderCallbacks<D> loaderCallbacks = new DataLoaderCallbacks(this);
	
	/**
	 * The loader id.
	 */
	int loaderId;

	/**
	 * 装载输入数据的参数.
	 */
	private Bundle loaderArgs;

	/**
	 * 是否停止loading当完成后.
	 */
	boolean destroyOnFinish;

	/**
	 * 使用指定的loader id, loading结束后不自动销毁这loading.
	 * 
	 * @param activity
	 * @param loaderId
	 */
	public DataLoader(AbstractActivity activity, int loaderId) {
	    
		// The caller picks the id and the loader stays after it finishes, so reloadData can
		// restart it.
		this(activity, loaderId, false);
	}

	/**
	 * 默认的loading结束了, 自动销毁这loading.
	 * 
	 * @param activity
	 */
	public DataLoader(AbstractActivity activity) {

		// Takes a fresh id from the activity and destroys the loader once data arrives.
		this(activity, activity.nextRequestCode(), true);
	}

	/**
	 * 构造.
	 * 
	 * @param activity
	 *            The Activity.
	 * 
	 * @param id
	 *            The loader id.
	 * 
	 * @param destroy
	 * 			  确定是否自动销毁loading.
	 */
	private DataLoader(AbstractActivity activity, int id, boolean destroy) {

		// Only the application context is kept, so loaders do not hold the activity.
		this.appContext = activity.getApplicationContext();

		this.loaderManager = activity.getSupportLoaderManager();

		this.loaderId = id;

		this.destroyOnFinish = destroy;
	}

	/**
	 * 开始装载.
	 */
	public final void startLoading() {
		
		this.onPreLoad();
		
		try {

			// 使用LoaderManager开始装载器
			this.loaderManager.initLoader(this.loaderId, this.loaderArgs, this.loaderCallbacks);
		} catch (Exception exception) {
			// Exceptions are only printed, so a failure to start leaves no sign other than the
			// log.
			exception.printStackTrace();
		}
	}
	
	/**
	 * 从新装载数据.
	 */
	public final void reloadData() {
		
		this.onPreLoad();
		
		try {
			
			// 使用LoaderManager重新开始装载器
			this.loaderManager.restartLoader(this.loaderId, this.loaderArgs, this.loaderCallbacks);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * loading取消处理.
	 */
	public final void cancelLoading() {
		
		// 获取InnerLoader
		InnerLoader<D> loader = (InnerLoader<D>) this.loaderManager.getLoader(this.loaderId);
		
		if (loader != null) {
			
			loader.cancelLoad();
		}
	}
	
	/**
	 * Called before loading.
	 */
	protected void onPreLoad() {
	}
	
	/**
	 * Called after loading.
	 * 
	 * @param data
	 *            The loaded data.
	 */
	protected void onDataLoaded(D data) {
	}
	
	/**
	 * SUB-CLASS IMPLEMENTATION.
	 * 
	 * Override this method to load data.
	 * 
	 * @return The loaded data.
	 */
	protected abstract D loadData();

	/**
	 * The inner loader, real AsyncTaskLoader.
	 */
	static final class InnerLoader<D> extends AsyncTaskLoader<D> {

		private DataLoader<D> owner;

		/**
		 * 构造.
		 * 
		 * @param context
		 *            The Context.
		 * 
		 * @param owner
		 *            The DataLoader whose loadData runs.
		 */
		public InnerLoader(Context context, DataLoader<D> owner) {
			
			super(context);
			
			this.owner = owner;
		}

		@Override
		public final D loadInBackground() {

			// Runs on a background thread, so loadData must not touch views.
			return this.owner.loadData();
		}

		@Override
		protected final void onStartLoading() {

			// 强制加载或重新加载
			this.forceLoad();
		}

		@Override
		protected final void onStopLoading() {

			// 尝试停止当前加载
			this.cancelLoad();
		}

		@Override
		protected final void onReset() {

			super.onReset();

			// 确保加载已停止
			this.onStopLoading();
		}
	}
}
