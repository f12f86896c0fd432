/*
 * Builds a RemoteWebDriver that can reuse a session held by a local driver service. buildWebdriver
 * asks the service over the socket for the driver host URL, any stored session and the
 * capabilities. It then picks an executor by capability type and constructs the driver, whose
 * constructor sends newSession through that executor. Each executor intercepts newSession: with no
 * stored session it runs the real command and reports the Response as JSON. With a stored one it
 * returns that Response and sets the codecs by reflection instead. quit becomes a delete-session
 * socket message.
 */
package com.fpt.ivs.at.core.driver;

import static com.fpt.ivs.at.core.Constants.*;

import com.fpt.ivs.at.core.Constants;

import io.appium.java_client.MobileCommand;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.remote.AppiumCommandExecutor;
import io.appium.java_client.remote.AppiumW3CHttpCommandCodec;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;

import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.Command;
import org.openqa.selenium.remote.CommandExecutor;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.Response;
import org.openqa.selenium.remote.codec.jwp.JsonHttpCommandCodec;
import org.openqa.selenium.remote.codec.jwp.JsonHttpResponseCodec;
import org.openqa.selenium.remote.codec.w3c.W3CHttpCommandCodec;
import org.openqa.selenium.remote.codec.w3c.W3CHttpResponseCodec;

public class AkaDriverFactory {

	/**
	 * Returns null if the service answers no_driver or any step throws, because every exception is
	 * caught and only printed. The three socket requests must come before the constructor, since
	 * the executors capture their results.
	 */
	public static RemoteWebDriver buildWebdriver() {
		RemoteWebDriver driver = null;
		try {
			WebdriverSocketClient client = WebdriverSocketClient.getClient();
			String driverHostResp = client.sendRequest(REQ_WEB_MES);
			URL driverHost = null;
			// A reply of "no_driver" throws here; any other reply is parsed as a URL, and a
			// malformed one, such as the empty string sendReq returns on I/O error, also ends in
			// null.
			if (driverHostResp.equals(REP_NO_DRIVER))
				throw new Exception("No driver found");
			else
				driverHost = new URL(driverHostResp);

			// Either REP_NO_SESSION_MES or the JSON of a stored Response; every executor below
			// captures it.
			String session = client.sendRequest(REQ_SESSION_MES);
			MutableCapabilities cap = client.getCapability(REQ_CAPABILITY_MESS);
			// Example: platformName "Android" with no known browser gives "android" and an Appium
			// executor; "chrome" falls to the default W3C executor.
			String capType = client.extractCapType(cap);

			// A null capType (capabilities of no known browser or platform) takes the default branch.
			switch (String.valueOf(capType)) {
			case IOS_PLATFORM:
				driver = new IOSDriver(getAppiumCommandExecutor(driverHost, session, client), cap);
				break;
			case ANDROID_PLATFORM:
				driver = new AndroidDriver(getAppiumCommandExecutor(driverHost, session, client), cap);
				break;
			case WINDOWS_PLATFORM:
				driver = new RemoteWebDriver(getWindowCommandExecutor(driverHost, session, client), cap);
				break;
			default:
				driver = new RemoteWebDriver(getCommandExecutor(driverHost, session, client), cap);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return driver;
	}

	/**
	 * Executor for browsers; the stored-session path switches it to W3C codecs.
	 */
	private static CommandExecutor getCommandExecutor(URL driverHost, String session, WebdriverSocketClient client) {
		try {
			CommandExecutor executor = new HttpCommandExecutor(driverHost) {
				@Override
				public Response execute(Command command) throws IOException {
					Response res = null;
					// RemoteWebDriver's constructor sends newSession once, so this branch decides
					// whether a real browser session is created.
					if (command.getName().equals("newSession")) {
						// New session
						if (session.equals(REP_NO_SESSION_MES)) {
							// Need to execute new command
							res = super.execute(command);
							// The real handshake Response is sent back so the service can hand it
							// out as the stored session later.
							client.sendSession(REQ_NEW_SESSION_MES, Constants.gs.toJson(res));
						} else {
							// Don't need to execute after get session id
							res = Constants.gs.fromJson(session, Response.class);

							// Need to change http encode/decode to W3C
							try {
								// getSuperclass is needed because this is an anonymous subclass
								// and getDeclaredField only sees fields declared on the class
								// itself; later commands are encoded with these codecs since the
								// handshake that would choose them was skipped.
								Field commandCodec = this.getClass().getSuperclass().getDeclaredField("commandCodec");
								commandCodec.setAccessible(true);
								commandCodec.set(this, new W3CHttpCommandCodec());

								Field responseCodec = this.getClass().getSuperclass().getDeclaredField("responseCodec");
								responseCodec.setAccessible(true);
								responseCodec.set(this, new W3CHttpResponseCodec());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (command.getName().equals("quit")) {
						// Delete session
						String messR = client.sendSession(REQ_DELETE_SESSION_MES,
								command.getSessionId().toString());
						if (messR.equals(REP_SESSION_DELETED_MESS))
							System.out.println("Session delete success");
						else
							System.out.println("No session to delete");
					} else {
						// Execute any thing else (normal case)
						res = super.execute(command);
					}
					return res;
				}
			};
			return executor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Executor for iOS and Android; same flow as getCommandExecutor, with Appium codecs and
	 * commands.
	 */
	private static AppiumCommandExecutor getAppiumCommandExecutor(URL driverHost, String session,
			WebdriverSocketClient client) {
		AppiumCommandExecutor executor = new AppiumCommandExecutor(MobileCommand.commandRepository, driverHost) {
			@Override
			public Response execute(Command command) throws WebDriverException {
				Response res = null;
				if (command.getName().equals("newSession")) {
					// New session
					if (session.equals(REP_NO_SESSION_MES)) {
						// Need to execute new command
						res = super.execute(command);
						client.sendSession(REQ_NEW_SESSION_MES, Constants.gs.toJson(res));
					} else {
						// Don't need to execute after get session id
						res = Constants.gs.fromJson(session, Response.class);

						// Need to change http encode/decode to W3C and register the Appium commands
						try {
							// Two getSuperclass steps reach the declaring class: anonymous class,
							// then AppiumCommandExecutor, then HttpCommandExecutor.
							Field commandCodec = this.getClass().getSuperclass().getSuperclass()
									.getDeclaredField("commandCodec");
							commandCodec.setAccessible(true);
							commandCodec.set(this, new AppiumW3CHttpCommandCodec());

							Field responseCodec = this.getClass().getSuperclass().getSuperclass()
									.getDeclaredField("responseCodec");
							responseCodec.setAccessible(true);
							responseCodec.set(this, new W3CHttpResponseCodec());

							// Registers every entry of MobileCommand.commandRepository through
							// defineCommand so mobile command names can be encoded on the reused
							// session.
							MobileCommand.commandRepository.forEach((name, info) -> {
								defineCommand(name, info);
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (command.getName().equals("quit")) {
					// Delete session
					String messR = client.sendSession(REQ_DELETE_SESSION_MES,
							command.getSessionId().toString());
					if (messR.equals(REP_SESSION_DELETED_MESS))
						System.out.println("Session delete success");
					else
						System.out.println("No session to delete");
				} else {
					// Execute any thing else (normal case)
					res = super.execute(command);
				}
				return res;
			}
		};
		return executor;
	}

	/**
	 * Executor for the windows type; same flow, but a reused session gets JsonWire codecs instead
	 * of W3C.
	 */
	private static HttpCommandExecutor getWindowCommandExecutor(URL driverHost, String session,
			WebdriverSocketClient client) {
		try {
			HttpCommandExecutor executor = new HttpCommandExecutor(driverHost) {
				@Override
				public Response execute(Command command) throws IOException {
					Response res = null;

					if (command.getName().equals("newSession")) {
						// New session
						if (session.equals(REP_NO_SESSION_MES)) {
							// Need to execute new command
							res = super.execute(command);
							client.sendSession(REQ_NEW_SESSION_MES, Constants.gs.toJson(res));
						} else {
							// Don't need to execute after get session id
							res = Constants.gs.fromJson(session, Response.class);

							// Need to convert to JsonWire
							try {
								Field commandCodec = this.getClass().getSuperclass().getDeclaredField("commandCodec");
								commandCodec.setAccessible(true);
								commandCodec.set(this, new JsonHttpCommandCodec());

								Field responseCodec = this.getClass().getSuperclass().getDeclaredField("responseCodec");
								responseCodec.setAccessible(true);
								responseCodec.set(this, new JsonHttpResponseCodec());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (command.getName().equals("quit")) {
						// Delete session
						String messR = client.sendSession(REQ_DELETE_SESSION_MES,
								command.getSessionId().toString());
						if (messR.equals(REP_SESSION_DELETED_MESS))
							System.out.println("Session delete success");
						else
							System.out.println("No session to delete");
					} else {
						// Execute any thing else (normal case)
						res = super.execute(command);
					}
					return res;
				}
			};
			return executor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
