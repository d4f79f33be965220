package cn.com.torrovo.data.card

import android.os.Parcelable
import androidx.annotation.Keep

/**
 * A row of the open-card permission list. type tells the rows apart: 1 benefit, 2 application
 * threshold, 3 payment limit, 4 diamond payment limit.
 */
@Keep
abstract class BaseOpenCardPermissionBean : Parcelable {
    abstract var type: Int
}
