/*
 * Builds the query URLs for the server's mobile endpoint. Each method joins the stored server
 * address and port with an act name and its parameters, percent-encodes every string parameter
 * through UrlEncoder, and ends with newClient=true. Only viewCameraUrl adds raw integers, plus the
 * stored frame rate after that flag. The single shared instance holds no state: every value
 * besides the arguments is read from CameraStore at call time.
 */
package app.camera;

public class CameraUrlBuilder {
	private static CameraUrlBuilder instance = new CameraUrlBuilder();

	private CameraUrlBuilder() {
	}

	public static final CameraUrlBuilder getInstance() {
		return instance;
	}

	/**
	 * The argument goes into the id parameter, the same slot the other builders fill with their
	 * account argument.
	 */
	public final String getCameraListUrl(String param) {
		return this.toUrl(new StringBuffer(
				"http://").append(CameraStore.getServerAddress()).append(":").append(CameraStore.getPort()).append("/mobile?act=CameraModelList&id=").append(UrlEncoder.encode(param)).append("&newClient=true"));
	}

	/**
	 * Arguments map in order to camname, camip, camport, camtype, camid and campwd, and the last
	 * one becomes id. A null argument fails inside UrlEncoder.encode, which calls length on its
	 * text.
	 */
	public final String addCameraUrl(String cameraName, String ip, String port, String type, String username, String pwd, String uname) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://");
		buffer.append(CameraStore.getServerAddress());
		buffer.append(":");
		buffer.append(CameraStore.getPort());
		buffer.append("/mobile?act=AddCamera&camname=");
		buffer.append(UrlEncoder.encode(cameraName));
		buffer.append("&camip=");
		buffer.append(UrlEncoder.encode(ip));
		buffer.append("&camport=");
		buffer.append(UrlEncoder.encode(port));
		buffer.append("&camtype=");
		buffer.append(UrlEncoder.encode(type));
		buffer.append("&camid=");
		buffer.append(UrlEncoder.encode(username));
		buffer.append("&campwd=");
		buffer.append(UrlEncoder.encode(pwd));
		buffer.append("&id=");
		buffer.append(UrlEncoder.encode(uname));
		buffer.append("&newClient=true");
		return this.toUrl(buffer);
	}

	/**
	 * New values go into the newcam-prefixed parameters and oldCameraName goes into oldcamname,
	 * followed by the account in id.
	 */
	public final String modifyCameraUrl(String cameraName
			, String ip, String port, String type, String username, String pwd, String oldCameraName, String uname) {
		return this.toUrl(new StringBuffer(
				"http://").append(CameraStore.getServerAddress()).append(":").append(CameraStore.getPort()).append("/mobile?act=ModifyCamera&newcamname=").append(UrlEncoder.encode(cameraName)).append("&newcamip=").append(UrlEncoder.encode(ip)).append("&newcamport=").append(UrlEncoder.encode(port)).append("&newcamtype=").append(UrlEncoder.encode(type)).append("&newcamid=").append(UrlEncoder.encode(username)).append("&newcampwd=").append(UrlEncoder.encode(pwd)).append("&oldcamname=").append(UrlEncoder.encode(oldCameraName)).append("&id=").append(UrlEncoder.encode(uname)).append("&newClient=true"));
	}

	public final String deleteCameraUrl(String cameraName, String uname) {
		return this.toUrl(new StringBuffer(
				"http://").append(CameraStore.getServerAddress()).append(":").append(CameraStore.getPort()).append("/mobile?act=DeleteCamera&camname=").append(UrlEncoder.encode(cameraName)).append("&id=").append(UrlEncoder.encode(uname)).append("&newClient=true"));
	}

	/**
	 * The account name travels as id and the password as pwd, both percent-encoded.
	 */
	public final String addUserUrl(String uname, String pwd) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://");
		buffer.append(CameraStore.getServerAddress());
		buffer.append(":");
		buffer.append(CameraStore.getPort());
		buffer.append("/mobile?act=AddUser&id=");
		buffer.append(UrlEncoder.encode(uname));
		buffer.append("&pwd=");
		buffer.append(UrlEncoder.encode(pwd));
		buffer.append("&newClient=true");
		return this.toUrl(buffer);
	}

	private String toUrl(StringBuffer buffer) {
		return buffer.toString();
	}

	/**
	 * Integers are appended as plain decimal text: width 240, height 320 and model 1 give
	 * scrW=240&scrH=320&model=1. The fps value from CameraStore comes after newClient=true.
	 */
	public final String viewCameraUrl(String cameraName, int model, int screenWidth, int screenHeight, String uname) {
		return this.toUrl(new StringBuffer("http://").append(CameraStore.getServerAddress()).append(":").append(CameraStore.getPort())
				.append("/mobile?act=ViewCamera&camname=").append(UrlEncoder.encode(cameraName)).append("&scrW=").append(screenWidth).append("&scrH=").append(screenHeight).append("&model=").append(model).append("&id=").append(UrlEncoder.encode(uname)).append("&newClient=true").append("&fps=").append(CameraStore.getFps()));
	}
}
