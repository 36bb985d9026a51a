/*
 * Subclasses FileProvider without changes, adding no behaviour of its own.
 */
package ir.lanveto.kowsarnet.content;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
