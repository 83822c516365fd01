/*
 * Base ADPCM decoder: the constructor unpacks signed 16-bit coefficient pairs, and decodeNibble
 * turns one 4-bit code into a clamped 16-bit sample while adapting the step size held in
 * AdpcmState.
 */
package unnamed;

abstract class AdpcmDecoder implements AudioDecoder {
  protected int stepIndex;
  protected final int channels;
  private static int[] STEP_TABLE = {
      230, 230, 230, 230, 307, 409, 512, 614, 768, 614, 512, 409, 307, 230, 230, 230
  };

  final int[] coef1;
  final int[] coef2;

  public AdpcmDecoder(int channels, byte[] coeffs) {
    this.channels = channels;
    // The pair count is little-endian in bytes 2 and 3; pairs follow from byte 4, four bytes each.
    int nCoeffs = ((coeffs[3] & 0xFF) << 8) | (coeffs[2] & 0xFF);
    this.coef1 = new int[nCoeffs];
    this.coef2 = new int[nCoeffs];
    for (int i = 0; i < nCoeffs; i++) {
      this.coef1[i] =
          (coeffs[4 + (i << 2)] & 0xFF) | ((coeffs[4 + (i << 2) + 1] & 0xFF) << 8);
      // Sign-extends from 16 bits: 0xFF00 is 65280 and becomes -256.
      if (0 != (this.coef1[i] & 0x00008000)) {
        this.coef1[i] -= 65536;
      }
      this.coef2[i] =
          (coeffs[4 + (i << 2) + 2] & 0xFF) | ((coeffs[4 + (i << 2) + 3] & 0xFF) << 8);
      if (0 != (this.coef2[i] & 0x00008000)) {
        this.coef2[i] -= 65536;
      }
    }
  }

  @Override
  public void close() {
    this.stepIndex = 0;
  }

  protected static void decodeNibble(
      AdpcmState state,
      int nibble,
      short[] response,
      int[] errorState) {
    int signedNibble = (0 != (nibble & 0x08)) ? nibble - 16 : nibble;
    // Coefficients are fixed point with 256 as 1.0.
    int prediction = (state.sample1 * state.coef1 + state.sample2 * state.coef2) >> 8;
    long predictor = signedNibble * state.stepSize + prediction;
    if (predictor > ((1 << 15) - 1)) {
      predictor = (1 << 15) - 1;
    } else if (predictor < -(1 << 15)) {
      predictor = -(1 << 15);
    }

    state.sample2 = state.sample1;
    state.sample1 = (int)predictor;
    // errorState[0] is the output position and advances by one per nibble.
    response[errorState[0]++ + 0] = (short)state.sample1;
    // the step table is indexed by the unsigned nibble
    state.stepSize = (STEP_TABLE[nibble] * state.stepSize) >> 8;
    // Floor of 16: a step of 16 with nibble 0 gives 230*16>>8 = 14, which is raised back to 16.
    state.stepSize = (state.stepSize < 16) ? 16 : state.stepSize;
  }
}
