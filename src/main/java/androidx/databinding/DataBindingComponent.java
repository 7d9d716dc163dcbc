package androidx.databinding;

/**
 * Made by the data-binding compiler in an app build: one getter per class holding instance
 * binding adapters. This app has none.
 */
public interface DataBindingComponent {
}
