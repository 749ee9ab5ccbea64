/*
 * Marker interface that adds nothing to Queue.
 */
package cn.gc.afinal.core;

public interface Deque extends Queue {

}
