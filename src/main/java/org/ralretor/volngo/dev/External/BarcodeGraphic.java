package org.ralretor.volngo.dev.External;

import org.ralretor.volngo.dev.Views.GraphicOverlay;

/**
 * A detected barcode as a graphic of the scanner overlay: the scanners name it as the overlay's
 * type; they act on a barcode at once and draw none.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
}
