/*
 * Subclasses the support-library FileProvider and adds no behavior of its own.
 */
package dev.garriren.airdroid;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
