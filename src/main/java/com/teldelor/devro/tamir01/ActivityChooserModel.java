package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the activities that resolve one intent, ordered by a sorter using a bounded history of
 * choices. There is one instance per history file name, shared through a static registry.
 */
@SuppressWarnings("all") class ActivityChooserModel extends DataSetObservable
{
	static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
	
	// cache of active instances
	private static final Object sRegistryLock = new Object();
	/**
	 * Keyed by the name as passed to getDataModel, before any ".xml" suffix is added.
	 */
	private static final Map sDataModelRegistry = new HashMap();

	// used to synchronize operations on persistent storage
	private static final Executor sExecutor = Executors.newSingleThreadExecutor();

	// context for this object
	final Context mContext;
	// object lock
	final Object mInstanceLock = new Object();
	
	// list of activities for this intent filter
	private final List mActivities = new ArrayList();
	/**
	 * Reorders mActivities from the history whenever the list or the history changes.
	 */
	private TrackListListener mActivitySorter;
	// list of historical intent records
	final List mHistoricalRecords = new ArrayList();

	// intent for which to choose activity
	private Intent mIntent;
	// listener for choice commit event
	private ChooseActivityListener mOnChooseActivityListener;

	// maximum restorable historical records
	private int mHistoryLimit;
	// history file name
	final String mHistoryFileName;
	// can read from file
	private boolean mReadable;
	// historical data was read
	private boolean mHistoryRead;
	// historical data has changed, but not persisted
	boolean mHistoryChanged;
	
	// used for posting to UI thread
	final Handler mHandler;
	
	// public singleton of this object with specified historical data file name
    public static ActivityChooserModel getDataModel(final Context context, final String historyFileName)
	{
    	ActivityChooserModel dataModel;
		
    	// The registry lock is held while the instance lock is taken. Lookup, creation and read
    	// scheduling happen as one step.
    	synchronized (sRegistryLock)
		{
	    	// get activity choser model for this history file name
	    	dataModel = (ActivityChooserModel)sDataModelRegistry.get(historyFileName);
	    	
	    	// Later calls with another context reuse the model and application context from the
	    	// first call.
	    	if (dataModel == null)
			{
				// create new activity choser model for this history file name
				dataModel = new ActivityChooserModel(context, historyFileName);
				// add activity choser model to registry
				sDataModelRegistry.put(historyFileName, dataModel);
			}
			
	    	synchronized (dataModel.mInstanceLock)
			{
	    		// The constructor leaves both flags true, so the first call for a name queues a
	    		// read. The flags flip before queuing, so a second caller does not queue the same
	    		// read.
	    		if (dataModel.mReadable)
				{
	    			if (dataModel.mHistoryChanged)
					{
	        			// historical data can be read, so reset flags
	    				dataModel.mReadable = false;
	    				// addHistoricalRecord throws unless this is set. It is set even when no
	    				// file is read.
	    				dataModel.mHistoryRead = true;
	    				
	            		// With a null or empty name there is no file I/O; history lives only in
	            		// memory.
	            		if (!TextUtils.isEmpty(dataModel.mHistoryFileName))
						{
	                		// asynchronously read historical records
	                		sExecutor.execute(new HistoryReader(dataModel, (byte)0));
	            		}
					}
				}
			}
		}
    	
    	// return activity choser model for this history file name
    	return dataModel;
	}
	
	// private constructor
    private ActivityChooserModel(final Context context, final String historyFileName)
	{
        // At most 50 records are kept; trimHistory drops the oldest beyond that.
        this.mActivitySorter = new DefaultSorter(this, (byte)0);
        this.mHistoryLimit = 50;
        this.mReadable = true;
        this.mHistoryRead = false;
        this.mHistoryChanged = true;
        
        // new Handler() binds to the calling thread's looper. The first getDataModel call for a
        // name must come from a thread that has one.
        this.mHandler = new Handler();
        
        // get application context
		this.mContext = context.getApplicationContext();
		
		// E.g. "share_history" becomes "share_history.xml". Null, empty and already suffixed names
		// are kept as given.
		if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml"))
        {
        	this.mHistoryFileName = historyFileName + ".xml";
        }
        else
        {
        	this.mHistoryFileName = historyFileName;
        }
	}
	
	// adds specified intent to activity list
	public final void setIntent(final Intent intent)
	{
		// Compared by reference: the same Intent object is a no-op, while an equal but distinct
		// one triggers a new query.
		synchronized (mInstanceLock)
		{
			// if specified intent not current intent
			if (this.mIntent != intent)
			{
				// set intent as current
				this.mIntent = intent;
				// clear activities
				this.mActivities.clear();

				// A null intent leaves the list empty and notifies observers without sorting.
				if (this.mIntent != null)
				{
					// get package manager
					final PackageManager packageManager = this.mContext.getPackageManager();
					// get list of activities that respond to intent
					final List resolveInfos = packageManager.queryIntentActivities(this.mIntent, 0);
					
					// loop through list of resolved intents
					final int resolveInfoCount = resolveInfos.size();
					
					// Entries arrive in package manager order; notifyHistoryChanged sorts them.
					for (int i = 0; i < resolveInfoCount; i++)
					{
						// get intent
						final ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
						// add supported intent to activity list
						this.mActivities.add(new WeightedResolveInfo(this, resolveInfo));
					}
					
					// notify list sorter that list changed
					notifyHistoryChanged();
				}
				else
				{
					// notify clients that activity list has changed
					notifyChanged();
				}
			}
		}
	}
	
	// returns number of intents in activity list
	public final int getActivityCount()
	{
		synchronized (mInstanceLock)
		{
			return this.mActivities.size();
		}
	}
	
    // returns index of specified intent in activity list
    public final int getActivityIndex(final ResolveInfo activity)
    {
    	// get current list of activities
        final List activities = this.mActivities;

        // loop through activity list
        final int activityCount = activities.size();
        
        // Matches by reference, so only ResolveInfo objects taken from this list are found.
        // Anything else gives -1.
        for (int i = 0; i < activityCount; i++)
        {
        	// get activity
            final WeightedResolveInfo currentActivity = (WeightedResolveInfo)activities.get(i);
            // if activity found
            if (currentActivity.resolveInfo == activity)
            {
            	// return activity index
                return i;
            }
        }
        
        // return activity index not found
        return -1;
    }
	
	// returns intent in activity list
	public final ResolveInfo getActivity(final int index)
	{
		synchronized (mInstanceLock)
		{
			return ((WeightedResolveInfo)this.mActivities.get(index)).resolveInfo;
		}
	}

	// sets transaction listener
	public final void setOnChooseActivityListener(final ChooseActivityListener listener)
	{
		this.mOnChooseActivityListener = listener;
	}

	// chooses intent at specified index
	public final Intent chooseActivity(final int index)
	{
		// get intent for specified activity
		final WeightedResolveInfo targetOrig = (WeightedResolveInfo)this.mActivities.get(index);
		final ComponentName chosenName = new ComponentName(targetOrig.resolveInfo.activityInfo.packageName, targetOrig.resolveInfo.activityInfo.name);
		// create new intent
		Intent choiceIntent = new Intent(this.mIntent);
		// Set on a copy, so mIntent keeps no component and can be reused for every choice.
		choiceIntent.setComponent(chosenName);

		if (this.mOnChooseActivityListener != null)
		{
			// notify transaction listener that activity clicked
			// A true result means no history record is added and null is returned.
			final boolean handled = this.mOnChooseActivityListener.onChooseActivity();
			
			if (handled)
			{
				// if activity handles intent, don't follow click
				return null;
			}
		}

		// adds specified intent and click time to historical records
		addHistoricalRecord(new HistoryRecord(chosenName, System.currentTimeMillis(), 1.0F));

		// return new intent
		return choiceIntent;
	}

	// removes first historical record if exceeds maximum allowable
	final void trimHistory()
	{
		// get historical records
		final List historicalRecords = this.mHistoricalRecords;
		// calculate extra records
		final int recordsTooMany = historicalRecords.size() - this.mHistoryLimit;
		
		// New records are appended, so index 0 is the oldest. E.g. 52 records with limit 50
		// removes the first two.
		if (recordsTooMany <= 0)
		{
			// don't remove any records
			return;
		}

		// flag historical records changed
		this.mHistoryChanged = true;

		// loop through extra records
		for (int i = 0; i < recordsTooMany; i++)
		{
			// remove intent
			historicalRecords.remove(0);
		}
	}
	
    // returns default intent
    public final ResolveInfo getDefaultActivity()
	{
		synchronized (mInstanceLock)
		{
			// returns first activity in activity list if list is not empty
	        if (!this.mActivities.isEmpty())
	        {
	            // After sorting, index 0 counts as the default; setDefaultActivity reads the same
	            // slot.
	            return ((WeightedResolveInfo)this.mActivities.get(0)).resolveInfo;
	        }
	        else
	        {
	        	// no default intent because activity list is empty
	        	return null;
	        }
		}
	}

	// sets default activity
	public final void setDefaultActivity(final int index)
	{
		// get default intent
		final WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo)this.mActivities.get(index);
		final WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo)this.mActivities.get(0);
		
		// The record weight is the gap between the current top entry and the chosen one, plus 5.
		// E.g. top 3.0 and chosen 1.0 give 7.0.
		final float weight;
		if (oldDefaultActivity != null)
		{
			// makes a weight that guarantees new default intent is on top
			weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5;
		}
		else
		{
			weight = 1.0F;
		}

		// get name for intent
		final ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
		// adds specified intent and click time to historical records
		addHistoricalRecord(new HistoryRecord(defaultName, System.currentTimeMillis(), weight));
	}

	// notifies list sorter that list changed
	final void notifyHistoryChanged()
	{
		// With an empty list there is no sort, but clients are still told that the list changed.
		synchronized (mInstanceLock)
		{
			// if sorter exists and activity list is not empty
			if ((this.mActivitySorter != null) && !this.mActivities.isEmpty())
			{
				// notify list sorter that list changed
				this.mActivitySorter.sort(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
			}
			// notify clients that activity list has changed
			notifyChanged();
		}
	}
	
	// adds activity click to historical records
	private boolean addHistoricalRecord(final HistoryRecord historicalRecord)
	{
		// adds activity click to historical records
		synchronized (mInstanceLock)
		{
			// ArrayList.add always returns true, so the branch below always runs.
			final boolean added = this.mHistoricalRecords.add(historicalRecord);
			
			if (added)
			{
	    		// set flag to persist historical records because they changed
				this.mHistoryChanged = true;
				
				// remove first history item if exceeds maximum allowable
				trimHistory();
				
				// Java monitors are re-entrant, so taking the lock already held here does not
				// block.
				synchronized (mInstanceLock)
				{
					// Thrown if getDataModel never reached the read step for this model.
					if (!this.mHistoryRead)
					{
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					
					// Always true here because it was set just above, so every added record queues
					// a write.
					if (this.mHistoryChanged)
					{
						// reset flags
						this.mHistoryChanged = false;
						this.mReadable = true;
						
		        		// sExecutor has a single thread, so this write runs only after every
		        		// earlier queued read or write has finished.
		        		if (!TextUtils.isEmpty(this.mHistoryFileName))
		        		{
		            		// asynchronously persist historical records changes
		        			sExecutor.execute(new HistoryWriter(this, (byte)0));
		        		}
					}
				}
				
				// notify list sorter that list changed
				notifyHistoryChanged();
			}
			
			// return adding click succeeded
			return added;
		}
	}
}
