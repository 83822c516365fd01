package unnamed;

final class AdpcmState {
  // the last decoded sample 
  public int sample1;
  // the next to last decoded sample 
  public int sample2;
  // current step size
  public int stepSize;
  // first coef used for sample prediction
  public int coef1;
  // second coef used for sample prediction
  public int coef2;
}
