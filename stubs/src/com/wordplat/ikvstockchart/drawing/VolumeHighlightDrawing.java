// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the highlight of the volume
// index, drawn as HighlightDrawing draws it.
package com.wordplat.ikvstockchart.drawing;

public class VolumeHighlightDrawing extends HighlightDrawing {
}
