package J

import U.ImageFrame

/** A frame to process and the JPEG quality for it. */
class ImageEntry(val frame: ImageFrame, val quality: Int)
