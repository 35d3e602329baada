package app.imaging;

import android.graphics.ImageDecoder;

/** Configures an ImageDecoder to use the software allocator. */
public abstract class DecoderConfigurer {
  public static void configureAllocator(ImageDecoder imageDecoder) {
    // 1 selects the software allocator
    imageDecoder.setAllocator(1);
  }
}
