/*
 * Dispatches one object to many unrelated callback, provider and helper roles, choosing the role
 * by the int kind set at construction and by the runtime type of the single untyped target.
 * Constructors fix kind and target, and most methods simply cast target to the type their
 * interface needs, so calling a method on an instance built for another role fails with
 * ClassCastException. The roles include forwarding mediated-ad callbacks to an AdEventListener,
 * keeping a per-purpose consent map and encoding it as text, sending binder calls that settle a
 * TaskCompletionSource, caching a signal session, and pausing and resuming two scheduled futures.
 * Shared state is target, plus the static sharedInstance and AppSettingsStore.instance, which
 * getInstance creates under the class lock. Two static helpers first create and then check the
 * tables of a work database schema.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzea;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzn;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.games.zzd;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CompositeAdapter
		implements ProviderMarker,
		ProviderMarker2,
		MessageFactoryProvider,
		SignalSink,
		UserMessagingPlatform.OnConsentFormLoadFailureListener,
		AdCallbackMarker,
		MediationBannerAdCallback,
		MediationInterstitialAdCallback,
		MediationRewardedAdCallback,
		MediationNativeAdCallback,
		MediationAppOpenAdCallback,
		RemoteCall,
		AdEventMarker,
		SignalMarker,
		zzn,
		SignalCollector,
		SessionMarker,
		TaskMarker,
		ServiceMarker {
	/**
	 * Only accept, runDatabaseAction, toString, logDatabaseError and dispatchTo branch on kind;
	 * every other method ignores it and relies on target having the right type.
	 */
	public final int kind;
	/**
	 * The one collaborator for the chosen role; initSession overwrites it, and every other method
	 * only reads it.
	 */
	public Object target;

	/**
	 * Created lazily by getInstance under the class lock and then reused, so it always wraps the
	 * settings store from the first Context passed in.
	 */
	public static CompositeAdapter sharedInstance;

	/**
	 * Kind 28 leaves target null; any other kind gets an empty EnumMap, which setConsentStatus and
	 * setConsentFromCode can write into, though toString encodes it only when kind is 8.
	 */
	public CompositeAdapter(int kind) {
		this.kind = kind;
		switch (kind) {
			case 28:
				return;
			default:
				target = new EnumMap<ConsentPurpose, ConsentStatus>(ConsentPurpose.class);
				return;
		}
	}

	/**
	 * Stores both values as given, with no check that target matches the role kind selects.
	 */
	public CompositeAdapter(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Kind 1 keeps the flag in an AtomicBoolean, so it can be read and updated across threads
	 * without locking.
	 */
	public CompositeAdapter(boolean value) {
		kind = 1;
		target = new AtomicBoolean(value);
	}

	/**
	 * Kind 15 packs the source's config, event source and three providers into one
	 * AdSignalsBundle, wrapping settingsSource in an AdConfigSettings tagged 22.
	 */
	public CompositeAdapter(AdConfigSource source) {
		kind = 15;

		AdSignalsBundle bundle = new AdSignalsBundle(
				source.config,
				source.eventSource,
				new AdConfigSettings(source.settingsSource, 22),
				source.firstProvider,
				source.secondProvider,
				source.thirdProvider
		);
		target = bundle;
	}

	private final void ignoreFailure(Throwable throwable) {
	}

	private final void ignoreError(Throwable throwable) {
	}

	/**
	 * The first argument is not kept; only kind and target are stored.
	 */
	public CompositeAdapter(Object ignored, int param2, Object param3) {
		kind = param2;
		target = param3;
	}

	/**
	 * Kind 0 lazily creates the process-wide AppSettingsStore and points target at it; getInstance
	 * runs this under the class lock, so it makes a single store even when several threads call
	 * it.
	 */
	public CompositeAdapter(Context context) {
		kind = 0;
		AppSettingsStore existingInstance;
		if (AppSettingsStore.instance == null) {
			AppSettingsStore.instance = new AppSettingsStore(context);
		}
		existingInstance = AppSettingsStore.instance;
		target = existingInstance;
	}

	/**
	 * Kind 8 copies the entries into a fresh map, so later changes to the caller's map and to this
	 * one do not affect each other.
	 */
	public CompositeAdapter(EnumMap<ConsentPurpose, ConsentStatus> param1) {
		kind = 8;
		EnumMap<ConsentPurpose, ConsentStatus> temp = new EnumMap<ConsentPurpose, ConsentStatus>(ConsentPurpose.class);
		target = temp;
		temp.putAll(param1);
	}

	/**
	 * Kind 12 keeps the engine reference for rejectJsReference; the factory is only null-checked,
	 * and that check runs after target is already set.
	 */
	public CompositeAdapter(JsEngineFactory param1, JsEngineReference param2) {
		kind = 12;
		target = param2;
		Objects.requireNonNull(param1);
	}

	/**
	 * Passing a null session makes initSession always build a new session from the request's key.
	 */
	@Override
	public final ListenableFuture startSignalRequest(SignalRequest param1, SignalRequestFactory param2) {
		return initSession(param1, param2, null);
	}

	@Override
	public final void onProfileCompressed() {
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
	}

	@Override
	public final void accept(Object param1, Object param2) {
		// Kind 16 sends target's list over the binder with code 27015 and settles the task at
		// once; every other kind registers a callback stub and leaves the task to be settled
		// through that stub.
		switch (kind) {
			case 16:
				ServiceFactory service = (ServiceFactory) param1;
				List items = (List) target;
				TaskCompletionSource completion = (TaskCompletionSource) param2;

				// Throws NullPointerException for a null service before the try block, so the
				// completion is never set in that case.
				service.getClass();

				try {
					RemoteServiceStub stub = (RemoteServiceStub) service.getService();
					Parcel payload = stub.obtainParcel();
					payload.writeTypedList(items);
					stub.transact(27015, payload);
				} catch (SecurityException securityException) {
					// Only SecurityException is caught; any other exception from the binder call
					// propagates and leaves the completion unset.
					ServiceFactory.handleSecurityException(securityException);
				}

				// Set to null even after a caught SecurityException, so a waiting caller sees
				// success either way.
				completion.trySetResult(null);
				return;
			default:
				ServiceConnectionHolder holder = (ServiceConnectionHolder) param1;
				BinderServiceProxy proxy = (BinderServiceProxy) holder.getService();
				TaskCompletionSource source = (TaskCompletionSource) param2;
				ResultRequest resultRequest = (ResultRequest) this.target;

				// The stub carries both the request held in target and the completion source, so
				// the reply that settles the task comes through it.
				ResultCallbackStub stub = new ResultCallbackStub(resultRequest, source);
				BinderProxyBase binderProxy = (RemoteServiceProxy) proxy;
				Parcel payload = binderProxy.obtainParcel();
				int version = ProtocolConstants.VERSION;
				// Parcel values are read back in the order written, so the binder must come before
				// the string for the receiving side.
				payload.writeStrongBinder(stub);
				payload.writeString("unusedServerClientId");
				binderProxy.transact(2, payload);
				return;
		}
	}

	@Override
	public final boolean hasFactoryFor(Class type) {
		// Target must be an array with at least two providers; only indexes 0 and 1 are asked, in
		// that order.
		for (int i = 0; i < 2; ++i) {
			if (((MessageFactoryProvider[]) target)[i].hasFactoryFor(type)) return true;
		}
		return false;
	}

	/**
	 * Synchronized together with getCachedSession, so a caller never reads a session while another
	 * is being installed. A given session is reused as is; otherwise a new one is built from the
	 * factory, keyed by the request's key. Each call replaces the cached session, so the latest
	 * call wins.
	 */
	public final synchronized ListenableFuture initSession(SignalRequest request, SignalRequestFactory factory,
			SignalSession session) {
		if (session != null) {
			target = session;
		} else {
			SignalKey key = (SignalKey) request.key;
			target = (SignalSession) factory.create(key).build();
		}

		SessionFutureSource sessionFuture = ((SignalSession) target).futureSource();
		return sessionFuture.wrap(sessionFuture.createFuture());
	}

	/**
	 * The first provider that claims the type wins: if both support it, index 0 supplies the
	 * parser, and if neither does, the exception names the type.
	 */
	@Override
	public final MessageParser getFactoryFor(Class type) {
		int i;

		for (i = 0; i < 2; ++i) {
			MessageFactoryProvider provider = ((MessageFactoryProvider[]) this.target)[i];
			if (provider.hasFactoryFor(type)) {
				return provider.getFactoryFor(type);
			}
		}

		throw new UnsupportedOperationException("No factory is available for message type: " + type.getName());
	}

	@Override
	public final Task doWriteTask(GoogleApi api) {
		// Wraps target in a WriteRequestCallback tagged 19 and submits it as a write call with
		// method key 6751 and the feature set zzd.zzj.
		return api.doWrite(TaskApiCall.builder().run(
				new WriteRequestCallback(19, (WriteRequestSource) this.target)).setMethodKey(6751)
				.setFeatures(zzd.zzj).build());
	}

	/**
	 * Turns a numeric code into a status and overwrites any earlier entry for the purpose. -30
	 * gives TCF, -20 and 0 both give API, -10 gives MANIFEST and 30 gives INITIALIZATION; any
	 * other value, for example 10, gives UNSET.
	 */
	public final void setConsentFromCode(ConsentPurpose purpose, int code) {
		ConsentStatus status;
		switch (code) {
			case -30:
				status = ConsentStatus.TCF;
				break;
			case -20:
				status = ConsentStatus.API;
				break;
			case -10:
				status = ConsentStatus.MANIFEST;
				break;
			case 0:
				status = ConsentStatus.API;
				break;
			case 30:
				status = ConsentStatus.INITIALIZATION;
				break;
			default:
				status = ConsentStatus.UNSET;
				break;
		}

		((EnumMap) target).put(purpose, status);
	}

	@Override
	public final Object get() {
		// Target supplies the Context whose package name is returned.
		String packageName = ((Context) ((ContextSupplier) target).get()).getPackageName();
		if (packageName != null) {
			return packageName;
		}
		// A null package name is handed to NullChecks.fail; the null return runs only if that call
		// returns normally.
		NullChecks.fail("Cannot return null from a non-@Nullable @Provides method");
		return null;
	}

	@Override
	public final void runDatabaseAction(Object param1) {
		// Kind 22 marks the event as handled before updating the tracker, and kind 23 forwards the
		// event as it is; every other kind treats the argument as an open SQLiteDatabase.
		switch (kind) {
			case 22:
				AdEventFlag flag = (AdEventFlag) param1;
				flag.handled = true;
				((AdSignalHolder) target).tracker.update();
				return;
			case 23:
				((AdSignalSource2) target).consumer.handleEvent((AdSignalEvent) param1);
				return;
			default:
				SQLiteDatabase db = (SQLiteDatabase) param1;
				try {
					((OfflineSignalDatabase) target).apply(db);
				} catch (Exception e) {
					String message = e.getMessage();
					int logLevel = zze.zza;
					zzo.zzf("Error executing function on offline signal database: ".concat(String.valueOf(message)));
				}
		}
	}

	public final void setPaidPublisherOption(boolean param1) {
		// Locks on the class, the same lock getInstance uses, so writes from all instances are
		// serialised with singleton creation.
		synchronized (CompositeAdapter.class) {
			AppSettingsStore store = (AppSettingsStore) target;
			store.putBoolean(param1, "paidv2_publisher_option");
			// Turning the option off also deletes the four stored id and creation-time keys, while
			// turning it on leaves any existing values in place.
			if (!param1) {
				store.remove("paidv2_creation_time");
				store.remove("paidv2_id");
				store.remove("vendor_scoped_gpid_v2_id");
				store.remove("vendor_scoped_gpid_v2_creation_time");
			}
		}
	}

	@Override
	public final void onAdClosed() {
		// Every forwarding callback here drops RemoteException, so a dead remote listener never
		// throws back into the mediation adapter.
		try {
			((AdEventListener) target).onAdClosed();
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onAdFailedToShow(AdError error) {
		try {
			int code = error.getCode();
			String message = error.getMessage();
			String domain = error.getDomain();
			// Capacity hint: the lengths of the code, message and domain (a null becomes "null")
			// plus 75 for the fixed text. For code 3, message "No fill" and domain "x" that is
			// 1+7+1+75 = 84; the builder grows if the hint is short.
			int len = String.valueOf(code).length() + String.valueOf(message).length()
					+ String.valueOf(domain).length() + 75;

			zzo.zzi(new StringBuilder(len)
					.append("Mediated ad failed to show: Error Code = ")
					.append(code)
					.append(". Error Message = ")
					.append(message)
					.append(" Error Domain = ")
					.append(domain)
					.toString());

			((AdEventListener) target).onAdFailedToShow(error.zza());
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onAdLeftApplication() {
		try {
			((AdEventListener) target).onAdLeftApplication();
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onAdOpened() {
		try {
			((AdEventListener) target).onAdOpened();
		} catch (RemoteException remoteException) {
		}
	}

	/**
	 * A form load failure is passed to target as a dismissal carrying the same FormError.
	 */
	@Override
	public final void onConsentFormLoadFailure(FormError error) {
		((ConsentForm.OnConsentFormDismissedListener) target).onConsentFormDismissed(error);
	}

	@Override
	public final void onUserEarnedReward() {
		try {
			((AdEventListener) target).onUserEarnedReward();
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onUserEarnedReward(RewardItem reward) {
		try {
			// The reward is wrapped before forwarding, and the listener receives it through
			// onRewarded.
			RewardItemWrapper wrapper = new RewardItemWrapper(reward);
			((AdEventListener) target).onRewarded(wrapper);
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onVideoComplete() {
		try {
			((AdEventListener) target).onVideoCompleted();
		} catch (RemoteException remoteException) {
		}
	}

	/**
	 * Mute and unmute events are not forwarded to the listener.
	 */
	@Override
	public final void onVideoMute() {
	}

	@Override
	public final void onVideoPause() {
		try {
			((AdEventListener) target).onVideoPaused();
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onVideoPlay() {
		try {
			((AdEventListener) target).onVideoPlay();
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onVideoStart() {
		try {
			((AdEventListener) target).onVideoStarted();
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void onVideoUnmute() {
	}

	@Override
	public final void scheduleTask(long delayMs, ScheduleCallback callback) {
		// Target's entries are passed on as a MessageFactoryEntry array together with the delay
		// and callback.
		ScheduleHolder holder = (ScheduleHolder) target;
		ScheduleUtil.dispatch(delayMs, callback, (MessageFactoryEntry[]) holder.entries);
	}

	/**
	 * Stores the status directly, with none of the code mapping that setConsentFromCode applies.
	 */
	public final void setConsentStatus(ConsentPurpose purpose, ConsentStatus status) {
		((EnumMap) target).put(purpose, status);
	}

	@Override
	public final void reportAdClicked() {
		try {
			((AdEventListener) target).onAdClicked();
		} catch (RemoteException remoteException) {
		}
	}

	@Override
	public final void reportAdImpression() {
		try {
			((AdEventListener) target).onAdImpression();
		} catch (RemoteException e) {
		}
	}

	@Override
	public final String toString() {
		EnumMap<ConsentPurpose, ConsentStatus> statusMap;
		StringBuilder result;
		// Kind 8 encodes the map as "1" followed by each purpose's status code in enum declaration
		// order, so the output is the same for the same map contents. A purpose with no entry
		// counts as UNSET, and every other kind falls back to Object's text even if it holds a
		// map.
		switch (kind) {
			case 8:
				result = new StringBuilder("1");
				statusMap = (EnumMap<ConsentPurpose, ConsentStatus>) target;
				for (ConsentPurpose purpose : ConsentPurpose.values()) {
					ConsentStatus status = (ConsentStatus) statusMap.get(purpose);
					if (status == null) {
						status = ConsentStatus.UNSET;
					}
					result.append(status.code);
				}
				return result.toString();
			default:
				return super.toString();
		}
	}

	@Override
	public final void logDatabaseError(Throwable throwable) {
		String message;
		// Kinds 22 and 23 drop the error silently; every other kind logs it, and a null message is
		// logged as "null".
		switch (kind) {
			case 22:
			case 23:
				break;
			default:
				message = throwable.getMessage();
				int logLevel = zze.zza;
				zzo.zzf("Failed to get offline signal database: ".concat(String.valueOf(message)));
				break;
		}
	}

	@Override
	public final void onConfigChanged(boolean param1, Context param2, ConfigSource param3) {
	}

	@Override
	public final void onInstallResult(int param1, Object param2) {
		String result;
		// Codes 9, 0 and anything above 11 map to an empty name but are still logged and recorded.
		switch (param1) {
			case 1:
				result = "RESULT_INSTALL_SUCCESS";
				break;
			case 2:
				result = "RESULT_ALREADY_INSTALLED";
				break;
			case 3:
				result = "RESULT_UNSUPPORTED_ART_VERSION";
				break;
			case 4:
				result = "RESULT_NOT_WRITABLE";
				break;
			case 5:
				result = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
				break;
			case 6:
				result = "RESULT_BASELINE_PROFILE_NOT_FOUND";
				break;
			case 7:
				result = "RESULT_IO_EXCEPTION";
				break;
			case 8:
				result = "RESULT_PARSE_EXCEPTION";
				break;
			case 10:
				result = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
				break;
			case 11:
				result = "RESULT_DELETE_SKIP_FILE_SUCCESS";
				break;
			default:
				result = "";
		}

		// Codes 6, 7 and 8 are logged as errors, with param2 cast to Throwable; every other code
		// is logged at debug level, and every code is then passed on to the receiver.
		if (param1 == 6 || param1 == 7 || param1 == 8) {
			Log.e("ProfileInstaller", result, (Throwable) param2);
		} else {
			Log.d("ProfileInstaller", result);
		}

		((ProfileInstallReceiver) target).setResultCode(param1);
	}

	@Override
	public final zzea getAdRequestHelper() throws AdServiceException {
		AdServiceHolder holder = (AdServiceHolder) target;
		// Any Throwable from the service, including Errors, is rethrown wrapped in
		// AdServiceException.
		try {
			return holder.service.zzB();
		} catch (Throwable adServiceException) {
			throw new AdServiceException(adServiceException);
		}
	}

	@Override
	public final void rejectJsReference() {
		zze.zza("Rejecting reference for JS Engine.");
		FlagKey flag = FlagRegistry.REPORT_JS_ENGINE_FAILURE;
		// The flag value is unboxed, so a null value would throw NullPointerException. When the
		// flag is on, the failure is reported under a fixed label; when it is off, the reference
		// is just released.
		boolean flagValue = (Boolean) zzba.zzc().getValue(flag);
		if (flagValue) {
			((JsEngineReference) target).reportFailure("SdkJavascriptFactory.createNewReference.FailureCallback",
					new IllegalStateException("Unable to create JS engine reference."));
		} else {
			((JsEngineReference) target).release();
		}
	}

	@Override
	public final void dispatchTo(Object param1) {
		// Kind 18 hands target to the consumer as a feature; every other kind hands it over as a
		// producer.
		switch (kind) {
			case 18:
				((AdSignalConsumer) param1).handleFeature((AdSignalFeature) target);
				return;
			default:
				((SignalConsumer) param1).handleProducer((SignalProducer) target);
		}
	}

	@Override
	public final SignalsProvider getSignalsProvider() {
		return (SignalsProvider) target;
	}

	@Override
	public final Object getCachedSession() {
		SignalSession session;
		// Uses the same monitor as initSession, so it returns the session that the latest
		// completed initSession call stored.
		synchronized (this) {
			session = (SignalSession) target;
			return session;
		}
	}

	@Override
	public final void zzdk() {
		ScheduledTaskHolder holder = (ScheduledTaskHolder) target;
		ScheduledTaskState state = holder.taskState;
		// Pauses the two timers under the state's lock; a second pause while already paused
		// changes nothing.
		synchronized (state) {
			if (state.paused) {
				return;
			}

			// Remember the time left on each pending future so it can be rescheduled on resume.
			Future partitionFuture = state.primaryFuture;
			if (partitionFuture != null && !partitionFuture.isCancelled()) {
				// cancel(false) lets a task that is already running finish; only a run that has
				// not started is stopped.
				state.primaryFuture.cancel(false);
				long scheduledTime = state.primaryDeadline;
				ClockSource clock = (ClockSource) state.clock;
				// getClass() only null-checks the clock; the time itself comes from
				// SystemClock.elapsedRealtime.
				clock.getClass();
				long elapsed = SystemClock.elapsedRealtime();
				// Stores the time left to run again on resume, for example a deadline of 10000 at
				// elapsed 7500 leaves 2500. A deadline already passed gives zero or a negative
				// value, which zzdl will not reschedule.
				state.primaryRemaining = scheduledTime - elapsed;
			} else {
				// A value of -1 marks that there was nothing pending, and zzdl skips it.
				state.primaryRemaining = -1L;
			}

			Future writerFuture = state.secondaryFuture;
			if (writerFuture != null && !writerFuture.isCancelled()) {
				state.secondaryFuture.cancel(false);
				long scheduledTime = state.secondaryDeadline;
				ClockSource clock = (ClockSource) state.clock;
				clock.getClass();
				long elapsed = SystemClock.elapsedRealtime();
				state.secondaryRemaining = scheduledTime - elapsed;
			} else {
				state.secondaryRemaining = -1L;
			}

			state.paused = true;
		}
	}

	@Override
	public final void zzdl() {
		ScheduledTaskState state = ((ScheduledTaskHolder) target).taskState;
		synchronized (state) {
			// Resuming when not paused does nothing, so calls must pair with zzdk.
			if (!state.paused) {
				return;
			}

			if (state.primaryRemaining > 0L) {
				Future future = state.primaryFuture;
				// Reschedules only a future that zzdk cancelled; one that finished normally stays
				// as it is.
				if (future != null && future.isCancelled()) {
					long delay = state.primaryRemaining;
					state.schedulePrimary(delay);
				}
			}

			if (state.secondaryRemaining > 0L) {
				Future future = state.secondaryFuture;
				if (future != null && future.isCancelled()) {
					long delay = state.secondaryRemaining;
					state.scheduleSecondary(delay);
				}
			}

			// Cleared last, so a later zzdk records fresh remaining times.
			state.paused = false;
		}
	}

	public static final CompositeAdapter getInstance(Context context) {
		// Creates and reads the singleton under the class lock; the Context is used only on the
		// first call.
		synchronized (CompositeAdapter.class) {
			if (sharedInstance == null) {
				sharedInstance = new CompositeAdapter(context);
			}
			return sharedInstance;
		}
	}

	/**
	 * Each statement uses IF NOT EXISTS, so running this on a database that already has the tables
	 * is harmless. Indexes follow their tables, and the cascading foreign keys, when SQLite
	 * enforces them, remove a WorkSpec's dependent rows when it is deleted or rekeyed.
	 */
	public static void createWorkTables(SqlExecutor db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS `Dependency` (`work_spec_id` TEXT NOT NULL, `prerequisite_id` TEXT NOT NULL, PRIMARY KEY(`work_spec_id`, `prerequisite_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`prerequisite_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `index_Dependency_work_spec_id` ON `Dependency` (`work_spec_id`)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `index_Dependency_prerequisite_id` ON `Dependency` (`prerequisite_id`)");
		db.execSQL("CREATE TABLE IF NOT EXISTS `WorkSpec` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `worker_class_name` TEXT NOT NULL, `input_merger_class_name` TEXT, `input` BLOB NOT NULL, `output` BLOB NOT NULL, `initial_delay` INTEGER NOT NULL, `interval_duration` INTEGER NOT NULL, `flex_duration` INTEGER NOT NULL, `run_attempt_count` INTEGER NOT NULL, `backoff_policy` INTEGER NOT NULL, `backoff_delay_duration` INTEGER NOT NULL, `period_start_time` INTEGER NOT NULL, `minimum_retention_duration` INTEGER NOT NULL, `schedule_requested_at` INTEGER NOT NULL, `run_in_foreground` INTEGER NOT NULL, `out_of_quota_policy` INTEGER NOT NULL, `required_network_type` INTEGER, `requires_charging` INTEGER NOT NULL, `requires_device_idle` INTEGER NOT NULL, `requires_battery_not_low` INTEGER NOT NULL, `requires_storage_not_low` INTEGER NOT NULL, `trigger_content_update_delay` INTEGER NOT NULL, `trigger_max_content_delay` INTEGER NOT NULL, `content_uri_triggers` BLOB, PRIMARY KEY(`id`))");
		db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `WorkSpec` (`period_start_time`)");
		db.execSQL("CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkTag_work_spec_id` ON `WorkTag` (`work_spec_id`)");
		db.execSQL("CREATE TABLE IF NOT EXISTS `SystemIdInfo` (`work_spec_id` TEXT NOT NULL, `system_id` INTEGER NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execSQL("CREATE TABLE IF NOT EXISTS `WorkName` (`name` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`name`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkName_work_spec_id` ON `WorkName` (`work_spec_id`)");
		db.execSQL("CREATE TABLE IF NOT EXISTS `WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
		db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
		// INSERT OR REPLACE keeps exactly one row with id 42, rewriting the stored identity hash
		// on every run.
		db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')");
	}

	/**
	 * Checks the seven tables in a fixed order, each against an expected TableInfo built to match
	 * createWorkTables. It returns at the first mismatch with a message listing the expected and
	 * the found layout, so tables after a failing one are not checked.
	 */
	public static SchemaValidationResult validateWorkSchema(SqlExecutor db) {
		HashMap<String, ColumnInfo> dependencyColumns = new HashMap<>(2);
		// The first number matches the column's place in the PRIMARY KEY from createWorkTables (1
		// and 2 here, 0 for columns outside the key), and the last flag is true exactly where that
		// column is NOT NULL.
		dependencyColumns.put("work_spec_id", new ColumnInfo(1, 1, "work_spec_id", "TEXT", null, true));
		dependencyColumns.put("prerequisite_id", new ColumnInfo(2, 1, "prerequisite_id", "TEXT", null, true));

		HashSet<ForeignKeyInfo> dependencyForeignKeys = new HashSet<ForeignKeyInfo>(2);
		dependencyForeignKeys.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE",
				Arrays.asList("work_spec_id"), Arrays.asList("id")));
		dependencyForeignKeys.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE",
				Arrays.asList("prerequisite_id"), Arrays.asList("id")));

		HashSet<IndexInfo> dependencyIndexes = new HashSet<IndexInfo>(2);
		dependencyIndexes.add(new IndexInfo("index_Dependency_work_spec_id", false, Arrays.asList("work_spec_id")));
		dependencyIndexes.add(new IndexInfo("index_Dependency_prerequisite_id", false, Arrays.asList("prerequisite_id")));

		TableInfo dependencyExpected = new TableInfo("Dependency", dependencyColumns, dependencyForeignKeys, dependencyIndexes);
		TableInfo dependencyActual = TableInfo.read(db, "Dependency");
		if (!dependencyExpected.equals(dependencyActual)) {
			return new SchemaValidationResult("Dependency(androidx.work.impl.model.Dependency).\n Expected:\n"
					+ dependencyExpected + "\n Found:\n" + dependencyActual, false);
		}

		// Holds all 25 WorkSpec columns; input_merger_class_name, required_network_type and
		// content_uri_triggers are the only nullable ones, matching their missing NOT NULL.
		HashMap<String, ColumnInfo> workSpecColumns = new HashMap<>(25);
		workSpecColumns.put("id", new ColumnInfo(1, 1, "id", "TEXT", null, true));
		workSpecColumns.put("state", new ColumnInfo(0, 1, "state", "INTEGER", null, true));
		workSpecColumns.put("worker_class_name", new ColumnInfo(0, 1, "worker_class_name", "TEXT", null, true));
		workSpecColumns.put("input_merger_class_name", new ColumnInfo(0, 1, "input_merger_class_name", "TEXT", null, false));
		workSpecColumns.put("input", new ColumnInfo(0, 1, "input", "BLOB", null, true));
		workSpecColumns.put("output", new ColumnInfo(0, 1, "output", "BLOB", null, true));
		workSpecColumns.put("initial_delay", new ColumnInfo(0, 1, "initial_delay", "INTEGER", null, true));
		workSpecColumns.put("interval_duration", new ColumnInfo(0, 1, "interval_duration", "INTEGER", null, true));
		workSpecColumns.put("flex_duration", new ColumnInfo(0, 1, "flex_duration", "INTEGER", null, true));
		workSpecColumns.put("run_attempt_count", new ColumnInfo(0, 1, "run_attempt_count", "INTEGER", null, true));
		workSpecColumns.put("backoff_policy", new ColumnInfo(0, 1, "backoff_policy", "INTEGER", null, true));
		workSpecColumns.put("backoff_delay_duration", new ColumnInfo(0, 1, "backoff_delay_duration", "INTEGER", null, true));
		workSpecColumns.put("period_start_time", new ColumnInfo(0, 1, "period_start_time", "INTEGER", null, true));
		workSpecColumns.put("minimum_retention_duration", new ColumnInfo(0, 1, "minimum_retention_duration", "INTEGER", null, true));
		workSpecColumns.put("schedule_requested_at", new ColumnInfo(0, 1, "schedule_requested_at", "INTEGER", null, true));
		workSpecColumns.put("run_in_foreground", new ColumnInfo(0, 1, "run_in_foreground", "INTEGER", null, true));
		workSpecColumns.put("out_of_quota_policy", new ColumnInfo(0, 1, "out_of_quota_policy", "INTEGER", null, true));
		workSpecColumns.put("required_network_type", new ColumnInfo(0, 1, "required_network_type", "INTEGER", null, false));
		workSpecColumns.put("requires_charging", new ColumnInfo(0, 1, "requires_charging", "INTEGER", null, true));
		workSpecColumns.put("requires_device_idle", new ColumnInfo(0, 1, "requires_device_idle", "INTEGER", null, true));
		workSpecColumns.put("requires_battery_not_low", new ColumnInfo(0, 1, "requires_battery_not_low", "INTEGER", null, true));
		workSpecColumns.put("requires_storage_not_low", new ColumnInfo(0, 1, "requires_storage_not_low", "INTEGER", null, true));
		workSpecColumns.put("trigger_content_update_delay", new ColumnInfo(0, 1, "trigger_content_update_delay", "INTEGER", null, true));
		workSpecColumns.put("trigger_max_content_delay", new ColumnInfo(0, 1, "trigger_max_content_delay", "INTEGER", null, true));
		workSpecColumns.put("content_uri_triggers", new ColumnInfo(0, 1, "content_uri_triggers", "BLOB", null, false));

		// WorkSpec declares no foreign keys of its own; every other table with a foreign key
		// points at its id.
		HashSet<ForeignKeyInfo> workSpecForeignKeys = new HashSet<ForeignKeyInfo>(0);

		HashSet<IndexInfo> workSpecIndexes = new HashSet<IndexInfo>(2);
		workSpecIndexes.add(new IndexInfo("index_WorkSpec_schedule_requested_at", false, Arrays.asList("schedule_requested_at")));
		workSpecIndexes.add(new IndexInfo("index_WorkSpec_period_start_time", false, Arrays.asList("period_start_time")));

		TableInfo workSpecExpected = new TableInfo("WorkSpec", workSpecColumns, workSpecForeignKeys, workSpecIndexes);
		TableInfo workSpecActual = TableInfo.read(db, "WorkSpec");
		if (!workSpecExpected.equals(workSpecActual)) {
			return new SchemaValidationResult("WorkSpec(androidx.work.impl.model.WorkSpec).\n Expected:\n"
					+ workSpecExpected + "\n Found:\n" + workSpecActual, false);
		}

		HashMap<String, ColumnInfo> workTagColumns = new HashMap<>(2);
		workTagColumns.put("tag", new ColumnInfo(1, 1, "tag", "TEXT", null, true));
		workTagColumns.put("work_spec_id", new ColumnInfo(2, 1, "work_spec_id", "TEXT", null, true));

		HashSet<ForeignKeyInfo> workTagForeignKeys = new HashSet<ForeignKeyInfo>(1);
		workTagForeignKeys.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE",
				Arrays.asList("work_spec_id"), Arrays.asList("id")));

		HashSet<IndexInfo> workTagIndexes = new HashSet<IndexInfo>(1);
		workTagIndexes.add(new IndexInfo("index_WorkTag_work_spec_id", false, Arrays.asList("work_spec_id")));

		TableInfo workTagExpected = new TableInfo("WorkTag", workTagColumns, workTagForeignKeys, workTagIndexes);
		TableInfo workTagActual = TableInfo.read(db, "WorkTag");
		if (!workTagExpected.equals(workTagActual)) {
			return new SchemaValidationResult("WorkTag(androidx.work.impl.model.WorkTag).\n Expected:\n"
					+ workTagExpected + "\n Found:\n" + workTagActual, false);
		}

		HashMap<String, ColumnInfo> systemIdColumns = new HashMap<>(2);
		systemIdColumns.put("work_spec_id", new ColumnInfo(1, 1, "work_spec_id", "TEXT", null, true));
		systemIdColumns.put("system_id", new ColumnInfo(0, 1, "system_id", "INTEGER", null, true));

		HashSet<ForeignKeyInfo> systemIdForeignKeys = new HashSet<ForeignKeyInfo>(1);
		systemIdForeignKeys.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE",
				Arrays.asList("work_spec_id"), Arrays.asList("id")));

		// SystemIdInfo and WorkProgress expect no secondary index, matching createWorkTables,
		// where their single key column is the primary key.
		HashSet<IndexInfo> systemIdIndexes = new HashSet<IndexInfo>(0);

		TableInfo systemIdExpected = new TableInfo("SystemIdInfo", systemIdColumns, systemIdForeignKeys, systemIdIndexes);
		TableInfo systemIdActual = TableInfo.read(db, "SystemIdInfo");
		if (!systemIdExpected.equals(systemIdActual)) {
			return new SchemaValidationResult("SystemIdInfo(androidx.work.impl.model.SystemIdInfo).\n Expected:\n"
					+ systemIdExpected + "\n Found:\n" + systemIdActual, false);
		}

		HashMap<String, ColumnInfo> workNameColumns = new HashMap<>(2);
		workNameColumns.put("name", new ColumnInfo(1, 1, "name", "TEXT", null, true));
		workNameColumns.put("work_spec_id", new ColumnInfo(2, 1, "work_spec_id", "TEXT", null, true));

		HashSet<ForeignKeyInfo> workNameForeignKeys = new HashSet<ForeignKeyInfo>(1);
		workNameForeignKeys.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE",
				Arrays.asList("work_spec_id"), Arrays.asList("id")));

		HashSet<IndexInfo> workNameIndexes = new HashSet<IndexInfo>(1);
		workNameIndexes.add(new IndexInfo("index_WorkName_work_spec_id", false, Arrays.asList("work_spec_id")));

		TableInfo workNameExpected = new TableInfo("WorkName", workNameColumns, workNameForeignKeys, workNameIndexes);
		TableInfo workNameActual = TableInfo.read(db, "WorkName");
		if (!workNameExpected.equals(workNameActual)) {
			return new SchemaValidationResult("WorkName(androidx.work.impl.model.WorkName).\n Expected:\n"
					+ workNameExpected + "\n Found:\n" + workNameActual, false);
		}

		HashMap<String, ColumnInfo> workProgressColumns = new HashMap<>(2);
		workProgressColumns.put("work_spec_id", new ColumnInfo(1, 1, "work_spec_id", "TEXT", null, true));
		workProgressColumns.put("progress", new ColumnInfo(0, 1, "progress", "BLOB", null, true));

		HashSet<ForeignKeyInfo> workProgressForeignKeys = new HashSet<ForeignKeyInfo>(1);
		workProgressForeignKeys.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE",
				Arrays.asList("work_spec_id"), Arrays.asList("id")));

		HashSet<IndexInfo> workProgressIndexes = new HashSet<IndexInfo>(0);

		TableInfo workProgressExpected = new TableInfo("WorkProgress", workProgressColumns, workProgressForeignKeys, workProgressIndexes);
		TableInfo workProgressActual = TableInfo.read(db, "WorkProgress");
		if (!workProgressExpected.equals(workProgressActual)) {
			return new SchemaValidationResult("WorkProgress(androidx.work.impl.model.WorkProgress).\n Expected:\n"
					+ workProgressExpected + "\n Found:\n" + workProgressActual, false);
		}

		HashMap<String, ColumnInfo> preferenceColumns = new HashMap<>(2);
		preferenceColumns.put("key", new ColumnInfo(1, 1, "key", "TEXT", null, true));
		preferenceColumns.put("long_value", new ColumnInfo(0, 1, "long_value", "INTEGER", null, false));

		HashSet<ForeignKeyInfo> preferenceForeignKeys = new HashSet<ForeignKeyInfo>(0);
		HashSet<IndexInfo> preferenceIndexes = new HashSet<IndexInfo>(0);

		TableInfo preferenceExpected = new TableInfo("Preference", preferenceColumns, preferenceForeignKeys, preferenceIndexes);
		TableInfo preferenceActual = TableInfo.read(db, "Preference");
		if (!preferenceExpected.equals(preferenceActual)) {
			return new SchemaValidationResult("Preference(androidx.work.impl.model.Preference).\n Expected:\n"
					+ preferenceExpected + "\n Found:\n" + preferenceActual, false);
		}

		// Reached only when every one of the seven tables matches, so the message is null.
		return new SchemaValidationResult(null, true);
	}

}
