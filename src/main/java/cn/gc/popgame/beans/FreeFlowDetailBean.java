/*
 * Empty Serializable class with no fields or methods.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class FreeFlowDetailBean implements Serializable {
}
