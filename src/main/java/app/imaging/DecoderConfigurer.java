package app.imaging;

import android.graphics.ImageDecoder;

/** Configures an ImageDecoder to use the software allocator. */
public abstract class DecoderConfigurer {
  public static void configureAllocator(ImageDecoder imageDecoder) {
    imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
  }
}
