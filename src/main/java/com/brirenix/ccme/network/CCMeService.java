/*
 * Gives every caller one lazily built REST client for the server API, plus helpers that store the
 * auth token. get() builds the client once. Its Gson converter maps camelCase fields to
 * lower_case_with_underscores names, and its interceptor reads the stored token on every request
 * and adds it as an Auth-Token header. setAuthToken and getAuthToken keep that token in private
 * shared preferences. So a token saved after login reaches later requests without the client being
 * rebuilt. Each interface method returns an Observable for one endpoint.
 */
package com.brirenix.ccme.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brirenix.ccme.BuildConfig;
import com.brirenix.ccme.CCMeApplication;
import com.brirenix.ccme.network.datamodel.Account;
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.AuthResponse;
import com.brirenix.ccme.network.datamodel.BookingConfirmation;
import com.brirenix.ccme.network.datamodel.CalendarDateList;
import com.brirenix.ccme.network.datamodel.Category;
import com.brirenix.ccme.network.datamodel.GenericServerMessage;
import com.brirenix.ccme.network.datamodel.HomeActivities;
import com.brirenix.ccme.network.datamodel.Layer;
import com.brirenix.ccme.network.datamodel.LayerIdSet;
import com.brirenix.ccme.network.datamodel.Message;
import com.brirenix.ccme.network.datamodel.Response;
import com.brirenix.ccme.network.datamodel.Results;
import com.brirenix.ccme.network.datamodel.SearchResults;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;

import rx.Observable;

public class CCMeService {

	/**
	 * Builds "Basic " plus base64 of "user:password". For example, user "a" and password "b" give
	 * "Basic YTpi". Base64.NO_WRAP adds no newline, which a header value cannot hold.
	 */
	public static String encodeCredentialsForBasicAuthorization(String userName, String userPassword) {
		final String credentialsString = userName + ":" + userPassword;
		// getBytes() uses the platform default charset, so non-ASCII characters are encoded in
		// that charset before base64.
		byte[] credentialsBytes = credentialsString.getBytes();

		byte[] base64CredentialsBytes = Base64.encode(credentialsBytes, Base64.NO_WRAP);
		String base64CredentialsString = new String(base64CredentialsBytes);

		return "Basic " + base64CredentialsString;
	}

	/**
	 * Built on the first call to get() and reused after that. Access goes only through the
	 * synchronized get().
	 */
	private static CCMeServiceInterface service;

	/**
	 * apply() writes to disk in the background, but the in-memory value changes at once, so the
	 * next request already carries the new token. Passing null clears the key, which makes
	 * isAuthorized false.
	 */
	public static void setAuthToken(String authToken) {
		Context context = CCMeApplication.get();
		// The preferences file is named after this class. getAuthToken must use the same name and
		// key to read the value back.
		SharedPreferences prefs = context.getSharedPreferences(CCMeService.class.getName(), Context.MODE_PRIVATE);
		prefs.edit().putString("AUTH_TOKEN", authToken).apply();
	}

	public static String getAuthToken() {
		Context context = CCMeApplication.get();
		SharedPreferences prefs = context.getSharedPreferences(CCMeService.class.getName(), Context.MODE_PRIVATE);
		// Returns null when no token has been stored, or after it was cleared.
		return prefs.getString("AUTH_TOKEN", null);
	}

	public static boolean isAuthorized() {
		return getAuthToken() != null;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String getResourcePath(String path) {
		return path;
	}

	public interface CCMeServiceInterface {

		@Multipart
		@POST("/user/auth")
		Observable<AuthResponse> authUser(@Part("email") String email, @Part("password") String password,
				@Part("device") String deviceData, @Part("timezone_name") String timezoneName);

		@Multipart
		@POST("/facebook/auth")
		Observable<AuthResponse> facebookAuth(@Part("access_token") String accessToken,
				@Part("device") String deviceData, @Part("timezone_name") String timezoneName);

		@Multipart
		@POST("/google/auth")
		Observable<AuthResponse> googlePlusAuth(@Part("access_token") String accessToken,
				@Part("device") String deviceData, @Part("timezone_name") String timezoneName);

		@Multipart
		@POST("/account/register")
		Observable<Account> registerAccount(@Part("email") String email,
											@Part("password") String password,
											@Part("first_name") String firstName,
											@Part("last_name") String lastName,
											@Part("postcode") String postcode,
											@Part("registration_code") String registrationCode);

		@Multipart
		@POST("/password/reset")
		Observable<GenericServerMessage> requestPasswordReset(@Part("email") String email);

		@GET("/layer/connected")
		Observable<Results<Layer>> getConnectedLayers();

		@POST("/layer/{id}/connect")
		Observable<Layer> connectToLayer(@Path("id") String layerId);

		/**
		 * Sends the whole LayerIdSet as the request body, serialized by Gson, rather than one id
		 * in the path.
		 */
		@POST("/layers/connect")
		Observable<Layer> connectToLayers(@Body LayerIdSet layerIdSet);

		@POST("/layer/{id}/disconnect")
		Observable<Layer> disconnectFromLayer(@Path("id") String layerId);

		@GET("/layer/{id}")
		Observable<Layer> getLayer(@Path("id") String layerId);

		@GET("/category")
		Observable<Results<Category>> getCategories();

		@GET("/category/{id}")
		Observable<Category> getCategory(@Path("id") String categoryId);

		@GET("/category/{id}/layer")
		Observable<Category> getCategoryWithLayers(@Path("id") String categoryId);

		@GET("/activity")
		Observable<Results<Activity>> getActivities();

		@GET("/activity/{id}")
		Observable<Activity> getActivity(@Path("id") String activityId);

		@GET("/activity/date/home")
		Observable<HomeActivities> getHomeActivities();

		/**
		 * The body is serialized as calendar_dates, whose entries carry ccme_cal_href and
		 * cal_data. addToCalendar sends the same shape.
		 */
		@POST("/book/activity/{id}")
		Observable<BookingConfirmation> bookActivity(@Path("id") String activityId, @Body CalendarDateList bookedDatesCollection);

		@POST("/calendar/activity/{id}")
		Observable<BookingConfirmation> addToCalendar(@Path("id") String activityId, @Body CalendarDateList bookedDatesCollection);

		@GET("/message/{state}")
		Observable<Results<Message>> getMessages(@Path("state") String state);

		@GET("/message/{id}")
		Observable<Message> getMessage(@Path("id") String id);

		@DELETE("/message/{id}")
		Observable<Message> deleteMessage(@Path("id") String id);

		@POST("/message/unread/{id}")
		Observable<Message> markAsUnread(@Path("id") String id);

		@POST("/message/read/{id}")
		Observable<Message> markAsRead(@Path("id") String id);

		@Multipart
		@POST("/search")
		Observable<SearchResults> search(@Part("query") String query);

		@GET("/community")
		Observable<Results<Layer>> getCommunities();

		@GET("/community/{id}")
		Observable<Layer> getCommunity(@Path("id") String id);

		@POST("/gated/request/layer/{id}")
		Observable<Response> requestAccessToGatedLayer(@Path("id") String id);

		/**
		 * getLayersWithSurveys lists layers, and getSurveysForLayer returns the Activity items for
		 * one of them. SurveyListActivity uses the second.
		 */
		@GET("/survey/layer")
		Observable<Results<Layer>> getLayersWithSurveys();

		@GET("/survey/layer/{id}")
		Observable<Results<Activity>> getSurveysForLayer(@Path("id") String id);

		@GET("/survey/{id}")
		Observable<Activity> getSurvey(@Path("id") String id);

		@POST("/survey/started/{id}")
		Observable<Response> startedSurvey(@Path("id") String id);


	}

	/**
	 * synchronized stops two threads that call at the same time from each building a separate
	 * client.
	 */
	public static synchronized CCMeServiceInterface get() {
		if (service == null) {

			// With this policy a JSON key like content_title fills a field named contentTitle, and
			// outgoing fields are renamed the same way.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
			RestAdapter restAdapter = new RestAdapter.Builder()
					// Headers and bodies carry the auth token and passwords, so only basic request lines are logged
					.setLogLevel(RestAdapter.LogLevel.BASIC)
					.setEndpoint(BuildConfig.SERVER_API_URL)
					.setConverter(new GsonConverter(gson))
					.setRequestInterceptor(new RequestInterceptor() {
						@Override
						public void intercept(final RequestFacade requestFacade) {
							// The token is read from preferences on every request rather than
							// captured at build time. This is what lets a token stored later take
							// effect.
							String authToken = getAuthToken();
							if (authToken != null) {
								// With no token the request goes out without this header.
								requestFacade.addHeader("Auth-Token", authToken);
							}
						}
					})
					.build();
			// Makes an implementation of the interface whose calls perform the annotated HTTP
			// requests through this adapter.
			service = restAdapter.create(CCMeServiceInterface.class);
		}
		return service;
	}
}
