/*
 * Adapts the app's callback-based background tasks (login, unit list, single unit fetch, unit
 * selection, weather forecast) into RxJava Observables. Each method builds an anonymous
 * TaskCallback that forwards onTaskSuccess to onNext and onTaskComplete to onComplete. Failures go
 * to onError as a plain Throwable carrying only the message text. Observable.create runs its
 * lambda once per subscriber, so every subscription starts a fresh task and nothing is cached.
 * Each emit call is guarded by isDisposed, so a disposed subscriber receives nothing further.
 */
package com.tellaza.defa.api.client;

import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.services.IWeatherForecastService;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.model.User;
import com.tellaza.defa.task.FetchUnitTask;
import com.tellaza.defa.task.GetClientDevicesTask;
import com.tellaza.defa.task.LoginTask;
import com.tellaza.defa.task.SelectDeviceTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.WeatherFetchForecastTask;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class CoreLinkApi {
	/**
	 * Used both to run tasks and to resolve the localized authentication-failed message.
	 */
	public DEFALinkApplication application;


	public CoreLinkApi(DEFALinkApplication application) {
		this.application = application;
	}


	/**
	 * Logs the user in via LoginTask and, on success, applies the returned credentials to app
	 * state before emitting them.
	 */
	public Observable<LoginTask.LoginCredentials> authenticate(final User user) {
		return Observable.create(emitter -> new LoginTask(application, new TaskCallback() {

			@Override
			public void onTaskStart() {
				/* intentionally blank */
			}

			@Override
			public void onTaskComplete() {
				if (emitter.isDisposed()) {
					return;
				}

				emitter.onComplete();
			}


			@Override
			public void onTaskSuccess(Object result) {
				LoginTask.LoginCredentials credentials = (LoginTask.LoginCredentials) result;

				// These side effects (roles, autologin flag, client, session user, persisted
				// session) run before the disposal check. A login that finishes after the
				// subscriber disposed still takes effect.
				user.roles = credentials.roles;
				user.setAutologin(true);

				application.setClient(credentials.client);
				application.getSession().user = user;
				// Saving happens after the session user is set, so storage holds this user.
				application.getSession().saveToStorage(application);

				if (!emitter.isDisposed()) {
					emitter.onNext(credentials);
				}
			}

			@Override
			public void onTaskFail(String error) {
				if (emitter.isDisposed()) {
					return;
				}

				// onError ends the stream, and the emitter drops any later onNext or onComplete
				// from the task.
				emitter.onError(new Throwable(error));
			}

			@Override
			public void onAuthenticationFailed() {
				if (emitter.isDisposed()) {
					return;
				}

				// Authentication failure is reported like any other error; subscribers can tell it
				// apart only by the localized message text.
				Throwable throwable = new Throwable(application.getString(R.string.authentication_failed));
				emitter.onError(throwable);
			}
		}, user).execute());
	}

	/**
	 * Runs FetchUnitTask for the given unit and emits the UnitInfo the task delivers as its
	 * result.
	 */
	public Observable<UnitInfo> fetchDevice(UnitInfo deviceInfo) {
		return Observable.create(emitter -> {
			TaskCallback emitterCallback = new TaskCallback() {

				@Override
				public void onTaskStart() {
					/* intentionally blank */
				}

				@Override
				public void onTaskComplete() {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onComplete();
				}

				@Override
				public void onTaskSuccess(Object result) {
					// A result of another type throws ClassCastException here.
					UnitInfo unitInfo = (UnitInfo) result;

					if (!emitter.isDisposed()) {
						emitter.onNext(unitInfo);
					}
				}

				@Override
				public void onTaskFail(String error) {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onError(new Throwable(error));

				}

				@Override
				public void onAuthenticationFailed() {
					if (emitter.isDisposed()) {
						return;
					}

					Throwable throwable = new Throwable(application.getString(R.string.authentication_failed));
					emitter.onError(throwable);
				}
			};

			FetchUnitTask fetchUnitsTask = new FetchUnitTask(application, deviceInfo, emitterCallback);
			fetchUnitsTask.execute();
		});
	}

	/**
	 * Fetches the forecast for plantId through the passed weather service, emitting one
	 * WeatherForecast per task success.
	 */
	public Observable<WeatherForecast> fetchForecast(IWeatherForecastService weatherService, String plantId) {
		return Observable.create(emitter -> {
			TaskCallback emitterCallback = new TaskCallback() {
				@Override
				public void onTaskStart() {
					/* intentionally blank */
				}

				@Override
				public void onTaskComplete() {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onComplete();
				}

				@Override
				public void onTaskSuccess(Object result) {
					WeatherForecast weatherForecast = (WeatherForecast) result;

					if (!emitter.isDisposed()) {
						emitter.onNext(weatherForecast);
					}
				}

				@Override
				public void onTaskFail(String error) {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onError(new Throwable(error));

				}

				@Override
				public void onAuthenticationFailed() {
					if (emitter.isDisposed()) {
						return;
					}

					Throwable throwable = new Throwable(application.getString(R.string.authentication_failed));
					emitter.onError(throwable);
				}
			};
			new WeatherFetchForecastTask(application, weatherService, plantId, emitterCallback).execute();
		});
	}

	/**
	 * Lists the client's units via GetClientDevicesTask and emits the whole list as one item.
	 */
	public Observable<List<UnitInfo>> fetchUnits() {
		return Observable.create(emitter -> {
			TaskCallback emitterCallback = new TaskCallback() {
				@Override
				public void onTaskStart() {
					/* intentionally blank */
				}

				@Override
				public void onTaskComplete() {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onComplete();
				}

				@Override
				public void onTaskSuccess(Object result) {
					// The result must be an ArrayList, not just any List, or this cast throws.
					ArrayList<UnitInfo> units = (ArrayList<UnitInfo>) result;

					if (!emitter.isDisposed()) {
						emitter.onNext(units);
					}
				}

				@Override
				public void onTaskFail(String error) {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onError(new Throwable(error));

				}

				@Override
				public void onAuthenticationFailed() {
					if (emitter.isDisposed()) {
						return;
					}

					Throwable throwable = new Throwable(application.getString(R.string.authentication_failed));
					emitter.onError(throwable);
				}
			};
			new GetClientDevicesTask(application, emitterCallback).execute();
		});
	}

	/**
	 * Runs SelectDeviceTask for the unit, then emits the same UnitInfo that was passed in. The
	 * task's own result is ignored, so success acts only as a signal.
	 */
	public Observable<UnitInfo> selectDevice(UnitInfo unitInfo) {
		return Observable.create(emitter -> {
			TaskCallback emitterCallback = new TaskCallback() {

				@Override
				public void onTaskStart() {
					/* intentionally blank */
				}

				@Override
				public void onTaskComplete() {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onComplete();
				}


				@Override
				public void onTaskSuccess(Object result) {
					if (!emitter.isDisposed()) {
						emitter.onNext(unitInfo);
					}
				}

				@Override
				public void onTaskFail(String error) {
					if (emitter.isDisposed()) {
						return;
					}

					emitter.onError(new Throwable(error));

				}

				@Override
				public void onAuthenticationFailed() {
					if (emitter.isDisposed()) {
						return;
					}

					Throwable throwable = new Throwable(application.getString(R.string.authentication_failed));
					emitter.onError(throwable);
				}
			};
			new SelectDeviceTask(application, unitInfo, emitterCallback).execute();
		});
	}
}
