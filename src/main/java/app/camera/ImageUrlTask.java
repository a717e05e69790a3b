package app.camera;

class ImageUrlTask extends HttpTask {
    private String url;

    public ImageUrlTask(final String url) {
        this.url = url;
    }

    protected final void execute() {
        // The mode passed is 0, where the camera tasks pass 1.
        request(CameraUrlBuilder.getInstance().addUserUrl(url,
            CameraStore.getInstance().getProductCode()),
            0);
    }
}
