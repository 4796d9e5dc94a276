/*
 * Caches the matrix that a callback computes, both as a float array and as its inverse. Work is
 * redone only after invalidate() sets the flags. The forward values are filled lazily, and the
 * inverse is always derived from them. Two Matrix objects take turns, so each new result can be
 * compared with the previous one, and the array is rewritten only when the matrix has changed.
 */
package app.ui

import android.graphics.Matrix
import graphics.MatrixConversions
import graphics.ValueMatrix

class MatrixCache(val calculateMatrix: (Any?, Matrix) -> Unit) {
    var matrix: Matrix? = null
    var cachedMatrix: Matrix? = null


    var matrixValues: FloatArray? = null
    var inverseValues: FloatArray? = null
    var dirty: Boolean = true
    var inverseDirty: Boolean = true
    var inverseValid: Boolean = true

    fun getMatrixValues(owner: Any?): FloatArray {
        var values = matrixValues
        if (values == null) {
            values = ValueMatrix.identity()
            matrixValues = values
        }
        if (dirty) {
            var m = matrix
            if (m == null) {
                m = Matrix()
                matrix = m
            }
            calculateMatrix(owner, m)
            val cached = cachedMatrix
            // If the new matrix equals the previous one, the array keeps its contents and the
            // buffers are not swapped.
            if (cached == null || !m.equals(cached)) {
                MatrixConversions.setFrom(m, values)
                // Swap buffers so the next pass compares against this matrix.
                matrix = cached
                cachedMatrix = m
            }
            dirty = false
        }
        return values
    }

    fun inverseValues(owner: Any?): FloatArray? {
        var values = inverseValues
        if (values == null) {
            values = ValueMatrix.identity()
            inverseValues = values
        }
        if (inverseDirty) {
            val forward = getMatrixValues(owner)
            // When inversion fails, inverseValid turns false, and the method returns null until
            // the next invalidation.
            inverseValid = MatrixMath.invert(forward, values)
            inverseDirty = false
        }
        return if (inverseValid) values else null
    }

    /**
     * Only marks both results stale; recomputation happens on the next getter call.
     */
    fun invalidate() {
        dirty = true
        inverseDirty = true
    }
}
