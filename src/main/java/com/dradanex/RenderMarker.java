/*
 * Declares no members and serves only as a type.
 */
package com.dradanex;

interface RenderMarker {
}
