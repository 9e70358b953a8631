/*
 * Stand-in for the back end's head-image upload (the app's UpdateZhaoPianThread): port 7882 speaks
 * the protocol of the other upload ports (UploadActs) with the post "<userId>;id=<userId>&
 * imageHeadAdress=<file name>&oldImageHeadAdress=..". The picture becomes the user's head image,
 * served under client-img/<file name> and, smaller, client-com-img/<file name>.
 */
package com.welnotra.stub;

import org.json.JSONObject;

public class WoActs {

	static void register() throws Exception {
		UploadActs.port(7882, "client", "user");
	}

	static void storeHead(long userId, String image, byte[] bytes) throws Exception {
		JSONObject user = Db.byId("user", userId);
		if (user == null || image == null) {
			return;
		}
		StubServer.putFile("client-img/" + image, bytes);
		StubServer.putFile("client-com-img/" + image, UploadActs.small(bytes));
		synchronized (Db.class) {
			user.put("imageHeadAdress", image);
		}
	}
}
