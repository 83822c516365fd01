/*
 * Prefix-code table contract that Inflater.decodeSymbol uses to find symbols bit by bit.
 */
package unnamed;

interface HuffmanTable
{
	int symbolFor(int code);

	int maxLength();

	int codeLengthOf(int code);

	int minLength();
}
