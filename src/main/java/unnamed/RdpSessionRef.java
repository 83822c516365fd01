/*
 * Holds the SoftKeyboardController that KeyboardEmulator releases modifiers through.
 */
package unnamed;

final public class RdpSessionRef {

  final SoftKeyboardController session;
  
  RdpSessionRef(SoftKeyboardController session) {
    this.session = session;
  }
}
