// Stand-in for the CardSlider library's (com.github.islamkhsh:CardSlider, not served) data-binding
// mapper. The library binds none of the app's layouts, so it maps nothing, as the adapters' mapper.
package com.github.islamkhsh;

public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
