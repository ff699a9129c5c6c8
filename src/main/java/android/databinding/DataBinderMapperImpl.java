package android.databinding;

/**
 * The mapper that DataBindingUtil loads; it hands on to the app's own mapper.
 */
public class DataBinderMapperImpl extends com.soldetra.embrace.DataBinderMapperImpl {
}
