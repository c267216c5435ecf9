// Stand-in for ExoPlayer 2.8's DefaultTrackSelector (not served): keeps the parameters it is given;
// the stand-in player has no tracks to choose from.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    private Parameters parameters = new Parameters(false);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
        /** Whether video is kept to standard definition. */
        public final boolean maxVideoSizeSd;

        Parameters(boolean maxVideoSizeSd) {
            this.maxVideoSizeSd = maxVideoSizeSd;
        }

        public Builder buildUpon() {
            return new Builder(maxVideoSizeSd);
        }

        public static final class Builder {
            private boolean maxVideoSizeSd;

            Builder(boolean maxVideoSizeSd) {
                this.maxVideoSizeSd = maxVideoSizeSd;
            }

            public Builder setMaxVideoSizeSd() {
                maxVideoSizeSd = true;
                return this;
            }

            public Parameters build() {
                return new Parameters(maxVideoSizeSd);
            }
        }
    }
}
