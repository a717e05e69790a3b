/*
 * Requests the add-user URL built from the token given at construction and the store's product
 * code.
 */
package app.camera;

class ImageUrlTask extends HttpTask {
    private String token;

    public ImageUrlTask(final String token) {
        this.token = token;
    }

    protected final void execute() {
        request(CameraUrlBuilder.getInstance().addUserUrl(token,
            CameraStore.getInstance().getProductCode()),
            0);
    }
}
