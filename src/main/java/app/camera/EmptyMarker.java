package app.camera;

//	******************************************************************
// Marker type for the package-private TextBlock constructor.
//	******************************************************************
class EmptyMarker {
	/**
	 * Only marks which constructor is meant; it holds no state.
	 */
	EmptyMarker() { }
}
