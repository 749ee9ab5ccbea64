/*
 * Raw-typed Collection subtype that declares no members of its own.
 */
package cn.gc.afinal.core;

import java.util.Collection;

public interface Queue extends Collection {

}
